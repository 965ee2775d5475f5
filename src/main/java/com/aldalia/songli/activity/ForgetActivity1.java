/*
 * Resets a forgotten password through a chain of four server calls, all made by the one recursive
 * request method. Tapping the get-code label runs step 0, and its success runs step 1, which
 * starts a 90-second countdown that keeps the label disabled. Tapping finish runs local field
 * checks, then step 2, and its success runs step 3, which closes the screen. Each step shows its
 * own progress dialog and dismisses it in both callbacks; an unparsable or unsuccessful answer
 * ends the chain. The countdown is created in onCreate and cancelled in onDestroy.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

/**
 * Forgotten password: check the number, send a code, then check the code and set the new
 * password. Each request starts only from the success of the one before.
 */
public class ForgetActivity1 extends BaseActivity implements View.OnClickListener {
    private static String TAG = "ForgetActivity1";
    private EditText etPhone, etCode, etPassword, etPasswordConfig;
    private TextView tvGetCode;
    private Button btnFinish;
    /**
     * Countdown for the resend label; it is created in onCreate and started only after step 1
     * succeeds.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 90000 ms with 1000 ms ticks, so the label counts down about once a second for 90
        // seconds.
        time = new TimeCount(90000, 1000);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onTick and onFinish from writing to the label after the screen is gone.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("忘记密码");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.forget1_activity);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordConfig = (EditText) findViewById(R.id.et_password_config);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        tvGetCode.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {
        String phone = etPhone.getText().toString();
        // The phone check runs first for both buttons, so neither request starts with an invalid
        // number.
        if (!isPhoneNumberValid(phone)) {
            showShortImageToast("请输入正确的手机号");
            return;
        }
        if (v.getId() == R.id.tv_get_code) {
            // Starting at step 0 rather than 1 means the number is checked before a code is sent.
            request(0, phone, null, null);
            return;
        }
        String code = etCode.getText().toString();
        String password = etPassword.getText().toString();
        String passwordConfig = etPasswordConfig.getText().toString();
        // The checks run in this order and only the first failing one is reported; e.g. a
        // five-character password is rejected as too short even when the confirmation matches.
        if (isEmpty(code)) {
            showShortImageToast("请输入验证码");
        } else if (isEmpty(password)) {
            showShortImageToast("请输入新密码");
        } else if (password.length() < 6) {
            showShortImageToast("密码太短，请重新输入");
        } else if (isEmpty(passwordConfig)) {
            showShortImageToast("请再次输入密码");
        } else if (!password.equals(passwordConfig)) {
            showShortImageToast("密码输入不一致，请重新输入");
        } else {
            // Starting at step 2 checks the code first; the reset call is made only from step 2's
            // success.
            request(2, phone, code, password);
        }
    }

    /**
     * step 0 checks the number, 1 sends the code, 2 checks the code, 3 resets the password.
     */
    private void request(final int step, final String phone, final String code, final String password) {
        // A new dialog for each step; each callback dismisses its own dialog before the next step
        // shows another.
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        RequestListener listener = new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();
                Log.i(TAG, result);
                // Exactly one branch runs per answer: a null parse shows the data-fail toast, an
                // unsuccessful result stops the chain, step 1 starts the countdown, step 3
                // finishes, and steps 0 and 2 move on to the next step with the same arguments.
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (!entity.isSuccess()) {
                    entity.getError();
                } else if (step == 1) {
                    time.start();
                } else if (step == 3) {
                    showShortImageToast("密码重置成功，请登录");
                    finish();
                } else {
                    request(step + 1, phone, code, password);
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        };
        // Any step above 2 falls through to the reset call.
        if (step == 0)
            UserApi.CheckMobileForget(phone, listener);
        else if (step == 1)
            UserApi.SendOutForgetCode(phone, listener);
        else if (step == 2)
            UserApi.CheckCodeForget(phone, code, listener);
        else
            UserApi.ResetPassword(phone, code, password, listener);
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Puts the label text back and re-enables it so that a new code can be requested.
            tvGetCode.setText("获取验证码");
            tvGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 45500 ms left shows "45"; disabling on every tick
            // keeps the label unclickable while the countdown runs.
            tvGetCode.setText(millisUntilFinished / 1000 + "秒重新发送");
            tvGetCode.setEnabled(false);
        }
    }
}
