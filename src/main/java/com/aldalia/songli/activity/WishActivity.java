/*
 * Lets the user pick or type a greeting and returns it to the calling activity as the "wish"
 * string extra with RESULT_OK. loadData fetches the preset greetings once, from onCreate. setData
 * shows them in a list, and tapping an item returns that text directly. The title bar's confirm
 * text instead returns the typed text, after checking that it is non-empty and at most 30
 * characters. dispatchTouchEvent and isShouldHideInput together close the soft keyboard when a
 * touch starts outside the focused text field.
 */
package com.aldalia.songli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.WishListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.entity.WishListEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.List;

public class WishActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "WishActivity";

    private MyApp myApp;

    private RecyclerView mRecyclerView;
    private List<String> mData;
    private WrapAdapter<WishListAdapter> mWrapAdapter;
    private WishListAdapter mAdapter;
    private EditText etWish;
    private ImageView imgClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myApp must be set before loadData runs, because loadData reads the token from it.
        myApp = (MyApp) getApplication();
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("选择祝福语");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishActivity.this.finish();
            }
        });

        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("确定");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wish = etWish.getText().toString();
                if (isEmpty(wish)) {
                    showShortImageToast("请输入祝福语");
                } else {
                    // Length is counted in Java chars, so exactly 30 is accepted and 31 is
                    // refused. This check runs only after the empty check has passed.
                    if (wish.length() > 30) {
                        showShortImageToast("祝福语长度不能大于30个字符");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("wish", wish);
                        WishActivity.this.setResult(RESULT_OK, intent);
                        WishActivity.this.finish();
                    }

                }
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.wish_activity);

        mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        etWish = (EditText) findViewById(R.id.et_wish);
        imgClear = (ImageView) findViewById(R.id.img_clear);

    }

    @Override
    public void loadData() {
        // The presets are fetched once per activity creation, not again on resume.
        UserApi.getWishCode(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i(TAG, s);
                ResultEntity resultEntity = parseResult(s);
                if (resultEntity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<WishListEntity>() {
                        }.getType();
                        WishListEntity entity = (WishListEntity) parseData(s, type);
                        if (entity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            // mData is the list that setData later hands to the adapter and reads
                            // again on item clicks.
                            mData = entity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        resultEntity.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {
        mAdapter = new WishListAdapter(this, mData);
        mWrapAdapter = new WrapAdapter<>(mAdapter);
        mWrapAdapter.adjustSpanSize(mRecyclerView);
        mRecyclerView.setAdapter(mWrapAdapter);
        mAdapter.setOnItemClickListener(new WishListAdapter.OnItemClickListener() {
            @Override
            public void onClickListener(int position) {
                Intent intent = new Intent();
                // position indexes mData, the same list the adapter was built from, so the tapped
                // text is what gets returned.
                intent.putExtra("wish", mData.get(position));
                WishActivity.this.setResult(RESULT_OK, intent);
                WishActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 点击EditText以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard. The focused view is read before dispatch, so it
        // is the field that had focus when the touch began. The event is still passed on
        // afterwards, so the tap also reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // If no view consumed the event, the activity's own onTouchEvent receives it, following
        // the default Activity dispatch order.
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isHide = false;
        // Returns false when nothing has focus or the focused view is not an EditText, so in those
        // cases the keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The touch is compared against the field's window position with strict inequalities.
            // For example, a field at left 40, top 200, 600 wide and 100 high spans x 40–640 and y
            // 200–300. A touch at (100, 250) keeps the keyboard, while one at (100, 350) or
            // exactly on an edge hides it.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框的位置
                isHide = false;
            } else {
                isHide = true;
            }
        }
        return isHide;
    }
}
