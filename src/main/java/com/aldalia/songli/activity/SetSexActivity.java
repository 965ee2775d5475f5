/*
 * Lets the user pick one of three gender options and save the choice to the server. The starting
 * value arrives as the gender extra and initView marks its option with a checkmark. A click on any
 * option row moves the single checkmark and updates the gender field, and the title bar's
 * right-hand text sends that field through UserApi.setSex with the login token. A successful reply
 * closes the screen; an unreadable reply or a failed request shows a toast and keeps it open.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class SetSexActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = SetSexActivity.class.getSimpleName();
    private MyApp myApp;

    private LinearLayout layoutSex1;
    private LinearLayout layoutSex2;
    private LinearLayout layoutSex0;

    private ImageView imgSex1;
    private ImageView imgSex2;
    private ImageView imgSex0;

    /**
     * Selected option, 0, 1 or 2, matching the layout_sex_0/1/2 rows; -1 when no extra was passed,
     * in which case no checkmark shows and -1 is what SetSex sends unless a row is tapped first.
     */
    private int gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();

        Intent intent = getIntent();
        // initView reads gender to mark the starting option, so it has to be set before initView
        // runs.
        gender = intent.getIntExtra("gender", -1);

        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("修改性别");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("确定");
        // Confirm sends whatever gender holds at that moment, not the value the screen opened
        // with.
        titleBar.setOnRightClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetSex();
            }
        });
    }

    /**
     * Shows a progress dialog, which both callbacks dismiss first; success finishes the screen, a
     * null parse gives the data_fail toast and a network error gives load_result_fail.
     */
    private void SetSex() {
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.setSex(myApp.getToken(), gender, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                dialog.dismiss();
                Log.i(TAG, response);
                ResultEntity resultEntity = parseResult(response);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (resultEntity.isSuccess()) {
                    finish();
                } else {
                    resultEntity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void initView() {
        // The row, image and title_bar lookups all depend on this layout being set first.
        setContentView(R.layout.set_sex_activity);

        layoutSex1 = (LinearLayout) findViewById(R.id.layout_sex_1);
        layoutSex2 = (LinearLayout) findViewById(R.id.layout_sex_2);
        layoutSex0 = (LinearLayout) findViewById(R.id.layout_sex_0);

        layoutSex1.setOnClickListener(this);
        layoutSex2.setOnClickListener(this);
        layoutSex0.setOnClickListener(this);

        imgSex1 = (ImageView) findViewById(R.id.img_1);
        imgSex2 = (ImageView) findViewById(R.id.img_2);
        imgSex0 = (ImageView) findViewById(R.id.img_0);

        // Each branch hides all three checkmarks and then shows one; for any value outside 0–2
        // none is touched, so they keep the visibility the layout gives them.
        if (gender == 0) {
            reSetUI();
            imgSex0.setVisibility(View.VISIBLE);
        } else if (gender == 1) {
            reSetUI();
            imgSex1.setVisibility(View.VISIBLE);
        } else if (gender == 2) {
            reSetUI();
            imgSex2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every checkmark; each caller then shows exactly one, so at most one option looks
     * selected.
     */
    private void reSetUI() {
        imgSex0.setVisibility(View.GONE);
        imgSex1.setVisibility(View.GONE);
        imgSex2.setVisibility(View.GONE);
    }


    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }


    @Override
    public void onClick(View v) {
        // Each tap changes the checkmark and gender together so the display and the sent value
        // agree; tapping layout_sex_2, for example, shows img_2 and sets gender to 2.
        switch (v.getId()) {
            case R.id.layout_sex_1:
                reSetUI();
                imgSex1.setVisibility(View.VISIBLE);
                gender = 1;
                break;
            case R.id.layout_sex_2:
                reSetUI();
                imgSex2.setVisibility(View.VISIBLE);
                gender = 2;
                break;
            case R.id.layout_sex_0:
                reSetUI();
                imgSex0.setVisibility(View.VISIBLE);
                gender = 0;
                break;
        }
    }
}
