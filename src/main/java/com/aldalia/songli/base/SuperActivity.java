/*
 * Base activity with helpers that delegate to StringUtils and ToastUtils, plus JSON parsing.
 * parseResult maps a full response onto ResultEntity. The parseData overloads all go through the
 * three-argument form. It reads the top-level "data" field, or one key inside the "data" object,
 * as a string, and if a Type is given converts it with the shared Gson instance. Failures are
 * logged and return null instead of throwing.
 */
package com.aldalia.songli.base;

import android.support.v7.app.AppCompatActivity;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.utils.GsonUtils;
import com.aldalia.songli.utils.StringUtils;
import com.aldalia.songli.utils.ToastUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class SuperActivity extends AppCompatActivity {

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
        // Stays null when parsing fails, after the data_fail toast.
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
    protected <T> T parseData(String result, Type type) {
        // Unchecked cast: T comes from the call site, so a mismatched Type fails with
        // ClassCastException only where the result is used.
        return (T) parseData(result, null, type);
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
            // A null result throws NullPointerException here, and the catch turns it into null.
            result = result.trim();
            // Example: {"data":{"id":5}} with key "id" gives "5"; without a key it gives the whole
            // object as text, {"id":5}. A missing "data" with no key gives "".
            if (StringUtils.isEmpty(key))
                data = new JSONObject(result).optString("data");
            else
                data = new JSONObject(result).optJSONObject("data").optString(key);
            // Gson parses the extracted text into the type; a parse error also ends in null.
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
