/*
 * Base for API services. It collects request parameters, posts or uploads them through
 * SgHttpClient, and turns the JSON reply into an SgModel via toModel, which subclasses override
 * for their payloads. Parameters and listener are kept on the instance, so each request carries
 * all keys added so far, and the listener of the latest call gets the results. A reply counts as
 * success only when toModel returns a model whose error is 0.
 */
package com.ralvovia.sgframelibrary.service.sige;

import android.text.TextUtils;
import android.util.Log;

import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.json.JsonParser;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.net.SgHttpClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SgService {
    public static final int MESSAGE_SUCCESS = 1087;
    /**
     * Derived as 1087 + 1 = 1088.
     */
    public static final int MESSAGE_FAILURE = MESSAGE_SUCCESS + 1;
    /**
     * Nothing here removes keys, and SgHttpClient also writes its defaults into this object, so
     * they stay in it for later requests.
     */
    protected JSONObject mParam = new JSONObject();
    protected OnServiceListener mOnServiceListener;

    /**
     * An exception from put is swallowed, so a key that cannot be stored is simply not sent.
     */
    public void addParam(String key, String value) {
        try {
            mParam.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * error and dsp are both required; if either read throws, null is returned and the request
     * ends as failure(null).
     */
    public SgModel toModel(JSONObjectProxy resultObjectProxy) {
        SgModel model = new SgModel();
        try {
            model.error = resultObjectProxy.getInt("error");
            model.dsp = resultObjectProxy.getString("dsp");
        } catch (Exception e) {
            model = null;
        }
        return model;
    }

    public interface OnServiceListener {
        void success(SgModel data);

        void failure(SgModel sgModel);
    }

    /**
     * The version from SgConfig is added before the client writes its own defaults. onBefore and
     * onReady do nothing, so the parameters are fixed once post is called.
     */
    public void post(String url, OnServiceListener onServiceListener) {
        mOnServiceListener = onServiceListener;
        addParam("version", SgConfig.s_version);
        SgHttpClient.post(url, mParam, new SgHttpClient.OnClientListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onReady(JSONObject jsonObject) {

            }

            @Override
            public void onEnd(Call call, Response response) {
                boolean notified = false;
                try {
                    // string() reads the whole body and closes it, which releases the response
                    // handed over by the client.
                    String result = response.body().string();
                    Log.i("content", result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObjectProxy resultObjectProxy = JsonParser.parser(result);
                        // toModel dispatches to the subclass override, so the result type depends
                        // on the concrete service.
                        SgModel resultModel = toModel(resultObjectProxy);
                        if (resultModel != null) {
                            // Set before the listener runs, so an exception thrown inside success
                            // or failure is not followed by a second failure(null).
                            notified = true;
                            if (resultModel.error != 0) {
                                if (mOnServiceListener != null) {
                                    mOnServiceListener.failure(resultModel);
                                }
                                return;
                            } else {
                                if (mOnServiceListener != null) {
                                    mOnServiceListener.success(resultModel);
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // Empty body, unparseable JSON, a null model or any exception before the listener
                // is called all end as failure(null).
                if (!notified && mOnServiceListener != null) {
                    mOnServiceListener.failure(null);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // e is null only when the request could not be enqueued, and then failure receives
                // null. Otherwise error -99 and the exception text in dsp give the listener a
                // non-zero error.
                SgModel resultModel = null;
                if (e != null) {
                    resultModel = new SgModel();
                    resultModel.error = -99;
                    resultModel.dsp = e.toString();
                }
                if (mOnServiceListener != null) {
                    mOnServiceListener.failure(resultModel);
                }
            }
        });
    }

    /**
     * Handles the reply like post, but adds no version from SgConfig (the client sends "0.1"),
     * does not log the body, and passes progress on to onProgressListener.
     */
    public void upload(String url, File file, String contentType, OnServiceListener onServiceListener, SgHttpClient.OnProgressListener onProgressListener) {
        mOnServiceListener = onServiceListener;
        SgHttpClient.upload(url, mParam, file, contentType, new SgHttpClient.OnClientListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onReady(JSONObject jsonObject) {

            }

            @Override
            public void onEnd(Call call, Response response) {
                boolean notified = false;
                try {
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result)) {
                        JSONObjectProxy resultObjectProxy = JsonParser.parser(result);
                        SgModel resultModel = toModel(resultObjectProxy);
                        if (resultModel != null) {
                            notified = true;
                            if (resultModel.error != 0) {
                                if (mOnServiceListener != null) {
                                    mOnServiceListener.failure(resultModel);
                                }
                                return;
                            } else {
                                if (mOnServiceListener != null) {
                                    mOnServiceListener.success(resultModel);
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                if (!notified && mOnServiceListener != null) {
                    mOnServiceListener.failure(null);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                SgModel resultModel = null;
                if (e != null) {
                    resultModel = new SgModel();
                    resultModel.error = -99;
                    resultModel.dsp = e.toString();
                }
                if (mOnServiceListener != null) {
                    mOnServiceListener.failure(resultModel);
                }
            }
        }, onProgressListener);
    }
}
