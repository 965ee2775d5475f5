/*
 * Second step of phone sign-up: it takes the mobile number from the "m" extra, asks
 * SmsCaptchaService to text a code when the screen opens, and checks the typed code with
 * UserRegisterService. Both services report through mHandler with message code 1 (send code) or 2
 * (check code). On a nonzero error the handler shows the server's dsp text. After a good send it
 * starts the 120-second resend countdown, and after a good check it passes the code and number to
 * RegistSetPassWordActivity and closes this screen.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.service.SmsCaptchaService;
import com.aldalia.songli.service.UserRegisterService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class RegistInputMessageCodeActivity extends SgActivity {

    private TextView mTitleText;

    private Button    getBtn;

    /**
     * Countdown of 120000 ms with a 1000 ms tick that locks the resend button; only the handler
     * starts it, after a send succeeds, and onDestroy cancels it.
     */
    private TimeCount mTime;

    private EditText  mCodeInput;

    private Button    mNext;

    /**
     * Number the code is sent to and checked against; after onCreate it is never null, and it is
     * empty when the extra is missing.
     */
    private String    mMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_inputmessagecode);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("验证码");
        ImageView imageView = (ImageView) findViewById(R.id.title_back);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onTitleBack();
            }
        });

        // Defaults to empty so the service params never get null, whether the intent or only the
        // extra is missing.
        mMobile = "";
        if (this.getIntent() != null) {
            mMobile = this.getIntent().getStringExtra("m");
            if (mMobile == null) {
                mMobile = "";
            }
        }

        // 获取验证码.
        getBtn = (Button) findViewById(R.id.get);
        getBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSms();
            }

        });
        // 倒计时.
        mTime = new TimeCount(120000, 1000);

        // next.
        mCodeInput = (EditText) findViewById(R.id.input_editText1);
        mNext = (Button) findViewById(R.id.inputNext);
        mNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                postToServer();
            }

        });

        // The first code is requested without a tap, so the get button only ever acts as a resend.
        post(new Runnable() {
            @Override
            public void run() {
                sendSms();
            }

        });

        mCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only changes the colour. Next stays clickable, and postToServer rejects an
                // empty code itself.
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
        // Cancelling stops onTick and onFinish from touching getBtn after the screen is gone.
        if (mTime != null) {
            mTime.cancel();
        }
        super.onDestroy();
    }

    /** 发送短息. */
    private SmsCaptchaService mSmsCaptchaService;

    /**
     * Reached only when checkVCode reports error 0; the code goes out as "code" and the number as
     * "m", the extras RegistSetPassWordActivity reads.
     */
    private void goNext(String code) {
        Intent intent = new Intent(this, RegistSetPassWordActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("m", mMobile);
        startActivity(intent);

        // Finishing this screen means back from the password step does not return to code entry.
        post(new Runnable() {

            @Override
            public void run() {
                finish();
            }

        });
    }

    /** 发送短信. */
    private void sendSms() {
        // Created once and reused; each call sets "m" again before asking for a new code.
        if (mSmsCaptchaService == null) {
            mSmsCaptchaService = new SmsCaptchaService();
        }
        mSmsCaptchaService.addParam("m", mMobile);
        // Success and failure post the same what = 1 message, so the handler judges the outcome
        // from the model alone, with null meaning no usable reply.
        mSmsCaptchaService.registerSms(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel model) {
                Message message = new Message();
                message.what = 1;
                message.obj = model;
                mHandler.sendMessage(message);
            }

            @Override
            public void failure(SgModel model) {
                Message message = new Message();
                message.what = 1;
                message.obj = model;
                mHandler.sendMessage(message);
            }
        });
    }

    /** 验证验证码. */
    private UserRegisterService mService;

    private void postToServer() {
        // Held final so the callbacks can put it into the message bundle for the handler to pass
        // to goNext.
        final String code = mCodeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            SgToastUtils.shortToast(this, "请输入验证码.");
        }
        else {
            if (mService == null) {
                mService = new UserRegisterService();
            }
            mService.addParam("m", mMobile);
            mService.addParam("vcode", code);
            mService.checkVCode(new SgService.OnServiceListener() {

                @Override
                public void success(SgModel model) {
                    Message message = new Message();
                    message.what = 2;
                    // getData creates an empty Bundle when none is set, so the code can be stored
                    // at once.
                    message.getData().putString("code", code);
                    message.obj = model;
                    mHandler.sendMessage(message);
                }

                @Override
                public void failure(SgModel model) {
                    Message message = new Message();
                    message.what = 2;
                    message.getData().putString("code", code);
                    message.obj = model;
                    mHandler.sendMessage(message);
                }
            });
        }

    }

    /**
     * Built on the thread that constructs the activity, so dispatchMessage and its UI work run on
     * the main thread wherever the service callbacks arrive.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // super keeps the normal handleMessage path; the result handling below covers only
            // codes 1 and 2.
            super.dispatchMessage(msg);
            if (msg.what == 1 || msg.what == 2) {
                SgModel sgModel = (SgModel) msg.obj;
                if (sgModel == null) {
                    SgToastUtils.shortToast(RegistInputMessageCodeActivity.this, "网络异常");
                }
                else {
                    // Only error 0 counts as success; any other value shows the server's dsp text
                    // and leaves the screen unchanged, so a wrong code can be retyped.
                    if (sgModel.error != 0) {
                        SgToastUtils.shortToast(RegistInputMessageCodeActivity.this, sgModel.dsp);
                    }
                    else {
                        if (msg.what == 1) {
                            // The resend lock starts only once the server accepted the send; after
                            // a failed send the button stays usable.
                            mTime.start();
                        }
                        else if (msg.what == 2) {
                            goNext(msg.getData().getString("code"));
                        }
                    }
                }
            }
        }
    };

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // When 120 seconds have passed, the button reads as a resend and takes taps again.
            getBtn.setText("重新获取");
            getBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getBtn.setClickable(false);
            // Whole seconds left, truncated: 119500 ms shows "119秒". Clickable is set false on
            // every tick, so the button stays locked for the whole count.
            getBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
