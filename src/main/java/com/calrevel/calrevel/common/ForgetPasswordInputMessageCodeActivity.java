/*
 * Second password-recovery step: it sends an SMS code to the number passed in extra "m" and checks
 * the code the user types. A posted sendSms call requests the code as soon as onCreate finishes,
 * and the "get" button can request it again. Checking runs through postToSerer and
 * UserForgetPasswordService.checkVCode. Both services report through mHandler, with what=1 for the
 * SMS request and what=2 for the check. Success of the first starts the two-minute TimeCount that
 * blocks the get button, and success of the second opens ForgetPasswordSetPassWordActivity with
 * the code and the number. onDestroy cancels the timer so no tick touches the button after the
 * screen is gone.
 */
package com.calrevel.calrevel.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.calrevel.R;
import com.calrevel.calrevel.service.SmsCaptchaService;
import com.calrevel.calrevel.service.UserForgetPasswordService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

//输入短信验证码界面
public class ForgetPasswordInputMessageCodeActivity extends SgActivity {
    /**
     * Never null after onCreate; a missing extra becomes an empty string before any request uses
     * it.
     */
    private String mMobile;
    private Button getBtn;
    private Button mNext;
    private EditText mCodeInput;
    /**
     * One timer instance is created in onCreate and started again after each successful SMS
     * request.
     */
    private TimeCount mTime;
    private SmsCaptchaService mSmsCaptchaService;
    private UserForgetPasswordService mUserForgetPasswordService;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_inputmessagecode);
        
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("验证码");

        final ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });

        // The empty default also covers a null intent, so addParam always receives a string.
        mMobile = "";
        if (getIntent() != null) {
            mMobile = this.getIntent().getStringExtra("m");
            if (mMobile == null) {
                mMobile = "";
            }
        }
        getBtn = (Button) findViewById(R.id.get);
        getBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
        // 2 * 60 * 1000 = 120000 ms in total, with a tick every 1000 ms, giving 120 one-second
        // updates of the button text.
        mTime = new TimeCount(2 * 60 * 1000, 1000);
        mCodeInput = (EditText) findViewById(R.id.input_editText1);
        mNext = (Button) findViewById(R.id.inputNext);
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postToSerer();
            }
        });

        // Posted so the first SMS request goes out after onCreate returns, without the user
        // pressing get.
        post(new Runnable() {

            @Override
            public void run() {
                sendSms();
            }
        });

        mCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the text colour changes; the button stays clickable, and postToSerer
                // rejects an empty code.
                if (TextUtils.isEmpty(mCodeInput.getText().toString())) {
                    mNext.setTextColor(getResources().getColor(R.color.regist_btn0));
                }
                else {
                    mNext.setTextColor(getResources().getColor(R.color.regist_btn));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops onTick and onFinish from writing to getBtn once
        // the activity is destroyed.
        mTime.cancel();
        super.onDestroy();
    }

    /**
     * Runs only after the server accepts the code. The code and number are forwarded under "code"
     * and "m" for the password-setting screen.
     */
    private void goNext() {
        String code = mCodeInput.getText().toString();
        Intent newIntent = new Intent(ForgetPasswordInputMessageCodeActivity.this, ForgetPasswordSetPassWordActivity.class);
        newIntent.putExtra("code", code);
        newIntent.putExtra("m", mMobile);
        startActivity(newIntent);
        // finish is posted so this screen closes after the new activity has been started.
        post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    // 获取短信验证码
    private void sendSms() {
        if (mSmsCaptchaService == null) {
            mSmsCaptchaService = new SmsCaptchaService();
        }
        // The request is sent even if mMobile is empty; the server's error reply then shows up as
        // a toast.
        mSmsCaptchaService.addParam("m", mMobile);
        // Both outcomes post what=1, and the handler decides from the model whether to start the
        // countdown.
        mSmsCaptchaService.forgetPasswordSms(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void postToSerer() {
        String code = mCodeInput.getText().toString();
        // An empty code is rejected with a toast, and no check request is made.
        if (TextUtils.isEmpty(code)) {
            SgToastUtils.shortToast(this, "请输入验证码.");
            return;
        }

        if (mUserForgetPasswordService == null) {
            mUserForgetPasswordService = new UserForgetPasswordService();
        }
        // The check sends both the number and the typed code, under "m" and "vcode".
        mUserForgetPasswordService.addParam("m", mMobile);
        mUserForgetPasswordService.addParam("vcode", code);
        // Both outcomes post what=2 so that, on success, the handler moves to the next screen
        // instead of starting the timer.
        mUserForgetPasswordService.checkVCode(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            // Cases 1 and 2 share the null and error handling and differ only in what a success
            // triggers. Other what values are ignored.
            switch (msg.what) {
                case 1:
                case 2:
                    SgModel model = (SgModel) msg.obj;

                    if (model == null) {
                        // A null model means no usable response arrived, and neither the timer nor
                        // the next screen is started.
                        SgToastUtils.shortToast(ForgetPasswordInputMessageCodeActivity.this, "网络异常");
                        return;
                    }
                    if (model.error != 0) {
                        SgToastUtils.shortToast(ForgetPasswordInputMessageCodeActivity.this, model.dsp);
                    }
                    else {
                        if (msg.what == 1) {
                            // The countdown starts only after the server confirms the SMS was
                            // sent, so a failed send leaves get available at once.
                            mTime.start();
                        }
                        else if (msg.what == 2) {
                            goNext();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Inner class, so it can reach getBtn. It locks the button while counting and unlocks it when
     * the count ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // The button becomes pressable again and its text is replaced, ending the countdown
            // display.
            getBtn.setText("重新获取");
            getBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is set on every tick, so the button stays locked for the whole two
            // minutes.
            getBtn.setClickable(false);
            // Integer division truncates: 119500 ms left shows as 119 seconds.
            getBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
