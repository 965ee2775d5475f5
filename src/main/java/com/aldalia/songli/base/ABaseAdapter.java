/*
 * Base list adapter that also listens to the scroll of the list given to its constructor. It
 * tracks whether the list is moving, forwards scroll events to an optional listener, and calls
 * notifyDataSetChanged when scrolling settles to idle, so subclasses can check isScrolling() while
 * binding rows. It also provides JSON helpers: parseResult maps a whole response onto
 * ResultEntity, and the parseData overloads read the "Result" field, or one key inside it, and can
 * convert it with Gson. Each helper returns null on failure. Toast and validation helpers delegate
 * to shared utility classes.
 */
package com.aldalia.songli.base;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.aldalia.songli.R;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.utils.GsonUtils;
import com.aldalia.songli.utils.StringUtils;
import com.aldalia.songli.utils.ToastUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class ABaseAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * True from any non-idle scroll state until the next idle state; false before the first scroll
     * callback.
     */
    private boolean isScrolling;

    /**
     * Optional; when null, scroll events only update isScrolling.
     */
    private OnAdapterScrollListener onAdapterScrollListener;

    public boolean isScrolling() {
        return isScrolling;
    }

    public void setOnAdapterScrollListener(OnAdapterScrollListener onAdapterScrollListener) {
        this.onAdapterScrollListener = onAdapterScrollListener;
    }

    /**
     * Leaves scroll tracking unwired, so isScrolling stays false unless the list's scroll
     * callbacks are routed here some other way.
     */
    public ABaseAdapter() {
    }

    /**
     * 构造方法
     */
    protected ABaseAdapter(AbsListView absListView) {
        // AbsListView holds a single scroll listener, so this replaces any listener already set;
        // other code should hook in through setOnAdapterScrollListener.
        absListView.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onAdapterScrollListener != null)
            onAdapterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwarded before the flag changes, so the outer listener still sees isScrolling() from
        // the previous state.
        if (onAdapterScrollListener != null)
            onAdapterScrollListener.onScrollStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            isScrolling = false;
            // Rebinds the visible rows once movement stops.
            notifyDataSetChanged();
        } else {
            isScrolling = true;
        }
    }

    /**
     * 解析json
     *
     * @param result json数据
     * @return 返回解析json后的实体类
     */
    protected ResultEntity parseResult(String result) {
        // On a parse error it logs, shows the data_fail toast and returns null, so callers must
        // null-check.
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
     * 取出Result字段的字符串
     */
    protected Object parseData(String result) {
        return parseData(result, null, null);
    }

    /**
     * 解析实体类型
     */
    protected Object parseData(String result, Type type) {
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
            // A null result throws NullPointerException here, which the catch turns into a null
            // return.
            result = result.trim();
            // Example: {"Result":{"a":1}} with key "a" gives "1". Without a key, a missing
            // "Result" gives "" rather than null. If "Result" is absent or not an object,
            // optJSONObject returns null and the chained call throws, which is caught below.
            if (isEmpty(key))
                data = new JSONObject(result).optString("Result");
            else
                data = new JSONObject(result).optJSONObject("Result").optString(key);
            // Gson turns the extracted text into the given type; any Gson error also ends in null.
            if (type != null)
                data = GsonUtils.getInstance().fromJson((String) data, type);
        } catch (Exception e) {
            System.out.println("Result json parse error");
            e.printStackTrace();
            data = null;
        }
        return data;
    }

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
     * Adds two idle-at-edge callbacks to the platform listener; this adapter forwards only
     * onScroll and onScrollStateChanged and calls neither of them itself.
     */
    public interface OnAdapterScrollListener extends AbsListView.OnScrollListener {

        void onTopWhenScrollIdle(AbsListView listView);

        void onBottomWhenScrollIdle(AbsListView listView);

    }
}
