/*
 * Provides the same helper set as SuperActivity for support-library fragments: toast and
 * validation calls delegate to ToastUtils and StringUtils, and JSON helpers read the top-level
 * "data" field. The parseData overloads end in the three-argument form, which extracts "data" or
 * one key inside it as text, then converts it with the shared Gson instance when a Type is given.
 * Unlike the activity version, the two-argument overload returns Object, so callers cast it
 * themselves. Every parse failure is logged and returns null.
 */
package com.aldalia.songli.base;

import android.support.v4.app.Fragment;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.utils.GsonUtils;
import com.aldalia.songli.utils.StringUtils;
import com.aldalia.songli.utils.ToastUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SuperFragment extends Fragment {

    protected boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    protected boolean isPhoneNumberValid(String text) {
        return StringUtils.isPhoneNumberValid(text);
    }

    protected void showShortToast(int resId) {
        ToastUtils.showShortToast(resId);
    }

    protected void showLongToast(int resId) {
        ToastUtils.showLongToast(resId);
    }

    protected void showShortToast(String msg) {
        ToastUtils.showShortToast(msg);
    }

    protected void showLongToast(String msg) {
        ToastUtils.showLongToast(msg);
    }

    protected void showShortImageToast(int resId) {
        ToastUtils.showShortImageToast(resId);
    }

    protected void showShortImageToast(String msg) {
        ToastUtils.showShortImageToast(msg);
    }

    protected void showLongImageToast(String msg) {
        ToastUtils.showLongImageToast(msg);
    }

    /**
     * parse json
     */
    protected ResultEntity parseResult(String result) {
        // Null after a failed parse, once the data_fail toast has been shown.
        ResultEntity resultEntity = null;
        try {
            resultEntity = GsonUtils.getInstance().fromJson(result, ResultEntity.class);
        } catch (Exception e) {
            System.out.println("result json parse error");
            showShortToast(R.string.data_fail);
        }
        return resultEntity;
    }

    /**
     * get the "data" field as a string
     */
    protected Object parseData(String result) {
        return parseData(result, null, null);
    }

    /**
     * resolve entity type
     */
    protected Object parseData(String result, Type type) {
        // Callers must cast the result to the type they passed.
        return parseData(result, null, type);
    }

    /**
     * 解析json
     *
     * @param result json数据
     * @return 返回解析json后的制定类型
     */
    protected Object parseData(String result, String key, Type type) {
        Object data = null;
        try {
            // A null result throws NullPointerException here, caught below and returned as null.
            result = result.trim();
            // With no key, the whole "data" value comes back as text, or "" if it is missing; with
            // a key, only that member of the "data" object is returned.
            if (StringUtils.isEmpty(key))
                data = new JSONObject(result).optString("data");
            else
                data = new JSONObject(result).optJSONObject("data").optString(key);
            // When no Type is given, data stays the extracted String.
            if (type != null)
                data = GsonUtils.getInstance().fromJson((String) data, type);
        } catch (Exception e) {
            System.out.println("Result json parse error");
            e.printStackTrace();
            data = null;
        }
        return data;
    }


}
