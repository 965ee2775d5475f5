/*
 * Shows a startup screen that requests splash data with the stored token. initView reads the
 * fetched data and either shows the first advert image for three seconds or moves on at once.
 * Leaving always goes through redirectTo, which picks the guide screen or the main screen from the
 * application's guide flag.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.HomeEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;

/**
 * 开屏界面
 */
public class SplashActivity extends BaseActivity {
    private String TAG = "SplashActivity";
    private MyApp myApp;
    private ImageView imgSplash;


    private HomeEntity mData;
    /**
     * Delay in milliseconds between loading the advert image and leaving the screen, used by
     * postDelayed in initView.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // myApp must be set before loadData, which reads the token from it, and before redirectTo,
        // which reads the guide flag.
        myApp = (MyApp) getApplication();

        imgSplash = (ImageView) findViewById(R.id.img_splash);

        //判断是开屏还是引导页
        loadData();
    }

    /**
     * A false guide flag opens MainActivity and true opens GuideViewActivity. finish() takes the
     * splash off the back stack, so Back does not return to it.
     */
    private void redirectTo() {
        if (false == myApp.getGuideView()) {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(SplashActivity.this, GuideViewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void initHeaderView() {

    }

    @Override
    protected boolean isShowHeaderView() {
        return false;
    }

    @Override
    public void initView() {
        // Only the first advert is used, and its relative image path is appended to the fixed
        // host. With an empty list no image is loaded and the screen is left at once. mData must
        // be set before this runs.
        if (mData.adverts1.size() > 0) {
            Glide.with(MyApp.getContext()).load("http://www.app-images.example" + mData.adverts1.get(0).image).crossFade().into(imgSplash);
            // The redirect is timed from here, 3000 ms later, whether or not Glide has finished
            // loading the image.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    redirectTo();
                }
            }, SPLASH_DISPLAY_LENGTH);

        } else {
            redirectTo();
        }
    }

    @Override
    public void setData() {

    }

    @Override
    public void loadData() {
        UserApi.getSplash(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                // The failure branches here show a toast or read the error, then leave the splash
                // screen directly. Only the success branch below signals mHandler.
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                    redirectTo();
                } else {
                    if (entity.isSuccess()) {
                        // TypeToken carries the full type so parseData can turn the whole response
                        // into a HomeEntity.
                        Type type = new TypeToken<HomeEntity>() {
                        }.getType();
                        HomeEntity data = (HomeEntity) parseData(result, type);
                        if (data == null) {
                            showShortToast(R.string.data_fail);
                            redirectTo();
                        } else {
                            // mData is assigned before mHandler is signalled, because initView
                            // dereferences mData.adverts1.
                            mData = data;
                            mHandler.sendEmptyMessage(0);
                        }
                    } else {
                        entity.getError();
                        redirectTo();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // On a network error a toast is shown and redirectTo runs at once, so no advert
                // appears.
                showShortImageToast(R.string.load_result_fail);
                redirectTo();
            }
        });
    }

}
