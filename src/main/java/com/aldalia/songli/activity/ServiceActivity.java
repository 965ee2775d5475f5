/*
 * Shows a fixed layout under a title bar whose back arrow finishes the activity. The loading, data
 * and click methods required by BaseActivity and View.OnClickListener are empty, so nothing is
 * fetched or handled here.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.base.BaseActivity;

public class ServiceActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message 0 goes to the handler from BaseActivity, which decides what runs next; onCreate
        // does nothing else.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        assert mTitleBar != null;
        mTitleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        mTitleBar.setTitleText("联系客服");
        mTitleBar.IsShowBackImageView(true);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() { //设置左侧按钮监听
            @Override
            public void onClick(View v) {
                finish();//返回上个页面
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.service_activity);

    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {

    }
}
