/*
 * Second step of the password reset: sends an SMS code to the phone number received under extra
 * "m" and checks the code the user types. One SMS request is queued from onCreate, and another
 * goes out each time getBtn is pressed. Its result reaches mHandler with what 1, and a success
 * starts a 120 second TimeCount that keeps getBtn unclickable while it runs. Pressing mNext sends
 * the typed code through checkVCode. That result comes back with what 2 and, on success, opens
 * ForgetPasswordSetPassWordActivity with the phone number and the checked code.
 */
package com.aldalia.songli.common;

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

import com.aldalia.songli.R;
import com.aldalia.songli.service.SmsCaptchaService;
import com.aldalia.songli.service.UserForgetPasswordService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class ForgetPasswordInputMessageCodeActivity extends SgActivity {
    private Button getBtn;

    private EditText mCodeInput;
    private Button mNext;

    /**
     * Set only when a what-2 message reports success, just before goNext reads it.
     */
    private String mCheckedCode;

    private String mMobile;

    private TimeCount mTime;

    private SmsCaptchaService mSmsCaptchaService;
    private UserForgetPasswordService mUserForgetPasswordService;

    private TextView mTitleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_inputmessagecode);
        mTitleText=(TextView)findViewById(R.id.titleText);
        mTitleText.setText("验证码");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });

        mMobile = "";

        // mMobile falls back to an empty string when there is no intent or the extra is missing,
        // so addParam and putExtra never receive null for it.
        if(getIntent() != null)
        {
            mMobile = getIntent().getStringExtra("m");
            if(mMobile == null)
            {
                mMobile = "";
            }
        }

        getBtn = (Button) findViewById(R.id.get);

        getBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendSms();
            }

        });

        // 120 000 ms in total with a tick every 1000 ms. The timer is only built here; the handler
        // starts it after an SMS request succeeds.
        mTime = new TimeCount(120 * 1000, 1000);

        mCodeInput = (EditText) findViewById(R.id.input_editText1);
        mNext = (Button) findViewById(R.id.inputNext);
        mNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                postToServer();
            }
        });

        // The first code is requested without any tap, through a Runnable handed to post rather
        // than a direct call.
        post(new Runnable() {
            @Override
            public void run() {
                sendSms();
            }
        });

        mCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the text colour changes here and mNext stays clickable, so postToServer
                // checks for empty input itself.
                if (TextUtils.isEmpty(mCodeInput.getText().toString())) {
                    mNext.setTextColor(getResources()
                            .getColor(R.color.regist_btn0));
                } else {
                    mNext.setTextColor(getResources()
                            .getColor(R.color.regist_btn));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops later onTick and onFinish calls from touching getBtn after the
        // activity is destroyed.
        mTime.cancel();
        super.onDestroy();
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getBtn.setText("重新获取");
            getBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is switched off on every tick rather than once at start, and onFinish
            // switches it back on. The label shows whole seconds by integer division: for example,
            // 119 400 ms left gives 119 followed by the seconds suffix.
            getBtn.setClickable(false);
            getBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    /**
     * Both request kinds share this handler: what 1 is the SMS send result and what 2 is the code
     * check result, and any other what is ignored. A null model or a non-zero error only shows a
     * toast, so the timer does not start and the screen stays open.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1 || msg.what == 2) {
                SgModel model = (SgModel) msg.obj;
                if (model == null) {
                    SgToastUtils.shortToast(
                            ForgetPasswordInputMessageCodeActivity.this, "网络异常");
                } else {
                    if (model.error != 0) {
                        SgToastUtils.shortToast(
                                ForgetPasswordInputMessageCodeActivity.this,
                                model.dsp);
                    } else {
                        if (msg.what == 1) {
                            mTime.start();
                        } else if (msg.what == 2) {
                            // The code comes from the message's Bundle, filled in when the request
                            // was sent, so edits made while the check was in flight do not change
                            // what is passed on.
                            mCheckedCode = msg.getData().getString("code");
                            goNext();
                        }
                    }
                }
            }

        }
    };

    /**
     * The code passed on is the one the server just checked, not the current text of the field.
     */
    private void goNext() {
        String code = mCheckedCode;

        Intent newIntent = new Intent(
                ForgetPasswordInputMessageCodeActivity.this,
                ForgetPasswordSetPassWordActivity.class);

        newIntent.putExtra("code", code);
        newIntent.putExtra("m", mMobile);
        startActivity(newIntent);

        post(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        });

    }

    /* 发送验证码 */
    private void sendSms() {
        // Built once and reused for the automatic first request and for every resend.
        if (mSmsCaptchaService == null) {
            mSmsCaptchaService = new SmsCaptchaService();
        }

        mSmsCaptchaService.addParam("m", mMobile);

        mSmsCaptchaService.forgetPasswordSms(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel model) {

                // Both outcomes are posted as what 1; the handler decides by the model alone.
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

    private void postToServer() {
        // Kept final so both callbacks can put the exact checked text into the message data under
        // "code".
        final String code = mCodeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            SgToastUtils.shortToast(this, "请输入验证码.");
            return;
        } else {
            if (mUserForgetPasswordService == null) {
                mUserForgetPasswordService = new UserForgetPasswordService();
            }

            // The phone number goes under "m" and the typed code under "vcode".
            mUserForgetPasswordService.addParam("m", mMobile);
            mUserForgetPasswordService.addParam("vcode", code);
            mUserForgetPasswordService.checkVCode(new SgService.OnServiceListener() {

                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.getData().putString("code", code);
                    msg.obj = model;
                    mHandler.sendMessage(msg);

                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.getData().putString("code", code);
                    msg.obj = model;
                    mHandler.sendMessage(msg);

                }
            });

        }
    }

}
