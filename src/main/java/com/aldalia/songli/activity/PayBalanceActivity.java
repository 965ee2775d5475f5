/*
 * Pays an order from the account balance after the user types a payment password. The order number
 * and method id arrive as intent extras. Submit checks that the password is not empty and posts it
 * through UserApi.payByBalance, and a successful response opens SharePayActivity for a result.
 * When that screen returns data on request code 1, this screen finishes with RESULT_OK, which its
 * caller, such as PayActivity, reads in its own onActivityResult. Touches outside the focused
 * EditText hide the soft keyboard.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class PayBalanceActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "PayBalanceActivity";
    private EditText etPassword;
    private TextView tvSetPassword;
    private Button btnSubmit;
    private String orderNo;
    private int id;
    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        // Defaults to -1 when the extra is absent; the value is passed unchanged as the method id
        // to payByBalance.
        id = intent.getIntExtra("id",-1);
        myApp = (MyApp) getApplication();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("余额支付");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        this.setContentView(R.layout.cash_password_activity);
        etPassword= (EditText) findViewById(R.id.et_password);
        tvSetPassword= (TextView) findViewById(R.id.tv_set_pay_password);
        btnSubmit= (Button) findViewById(R.id.btn_submit);
        assert tvSetPassword != null;
        tvSetPassword.setOnClickListener(this);
        assert btnSubmit != null;
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String password=etPassword.getText().toString();
                if (isEmpty(password)) {//验证支付密码是否为空
                    showShortImageToast("请输入支付密码");
                    return;
                }
                payByBalance(password);
                break;
            case R.id.tv_set_pay_password:
                // Started without a result, so coming back from it leaves this screen as it was.
                Intent intent = new Intent(this, SetPayPasswordActivity1.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    private void payByBalance(String password) {//余额支付
        // On success the flow moves to SharePayActivity with request code 1. An unreadable
        // response or a network error only shows a toast and leaves the user here to try again.
        UserApi.payByBalance(myApp.getToken(), orderNo,password,id, new RequestListener() {//得到数据
                    @Override
                    public void requestSuccess(String result) {
                        Log.i(TAG, result);
                        ResultEntity er = parseResult(result);
                        if (er == null) {
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (er.isSuccess()) {
                            Intent intent = new Intent(PayBalanceActivity.this, SharePayActivity.class);
                            startActivityForResult(intent, 1);
                        } else {
                            er.getError();
                        }
                    }

                    @Override
                    public void requestError(VolleyError arg0) {
                        showShortImageToast(R.string.load_result_fail);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any data returned for request code 1 finishes this screen with RESULT_OK, which passes
        // the success back one more level to the screen that started it.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // 0 is MotionEvent.ACTION_DOWN, so the keyboard check runs once per gesture, at its first
        // touch. Other actions go straight to the window and fall back to onTouchEvent when the
        // window does not consume them.
        if (motionEvent.getAction() == 0) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, motionEvent)) {
                // "input_method" is the name of the input method system service.
                InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(motionEvent);
        } else {
            return this.getWindow().superDispatchTouchEvent(motionEvent) ? true : this.onTouchEvent(motionEvent);
        }
    }

    public boolean isShouldHideInput(View view, MotionEvent motionEvent) {
        // Example: an EditText at left 40 and top 200 with width 300 and height 100 gives right
        // 340 and bottom 300. A touch at (100, 350) fails y < 300, so isInEt is false and the
        // method returns true, which hides the keyboard.
        if (view != null && view instanceof EditText) {
            int[] leftTop = new int[]{0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside the
            // field.
            boolean isInEt = motionEvent.getX() > left && motionEvent.getX() < right && motionEvent.getY() > top && motionEvent.getY() < bottom;
            return !isInEt;
        }
        return false;
    }
}
