/*
 * Last step of phone sign-up: it takes the mobile number ("m") and the checked code ("code") from
 * the intent and sends them with the typed password through UserRegisterService.register. The eye
 * icon switches the password field between masked and plain text. A text watcher greys out and
 * disables the complete button while the field is empty. The handler shows "网络异常" on a null reply,
 * the server's dsp text on a nonzero error, and on success a toast followed by finish.
 */
package com.aldalia.songli.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.service.UserRegisterService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class RegistSetPassWordActivity extends SgActivity {
    private TextView           mTitleText;

    /**
     * Password field; its text is read again on every submit.
     */
    protected EditText         mEditText;

    private Button             mCompleteBtn;

    private String             mMobile;

    /**
     * Code that passed checkVCode on the previous screen, sent again here as "vcode".
     */
    private String             mVCode;

    /** 完成注册. */
    private UserRegisterService mService;

    private ImageView mSetpwd_image;

    private boolean isPlainText = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_setpassword);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("完成注册");
        ImageView imageView = (ImageView) findViewById(R.id.title_back);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onTitleBack();
            }
        });

        mEditText = (EditText) findViewById(R.id.set_editText1);
        mCompleteBtn = (Button) findViewById(R.id.complete);

        // Both extras fall back to empty strings below, so the params are never null even if the
        // screen is opened without them.
        if (this.getIntent() != null) {
            mMobile = this.getIntent().getStringExtra("m");
            mVCode = this.getIntent().getStringExtra("code");
        }

        if (mMobile == null) {
            mMobile = "";
        }

        if (mVCode == null) {
            mVCode = "";
        }

        mSetpwd_image = (ImageView) findViewById(R.id.setpwd_image);
        mSetpwd_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isPlainText starts false (masked). Each tap flips it: true shows the text plainly,
                // false masks it again. The icon follows the state.
                isPlainText = !isPlainText;
                // The text is read before switching modes so the cursor can be put back at its
                // end.
                String mString = mEditText.getText().toString();
                if(isPlainText){
                    mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_01);
                }else{
                    mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_02);
                }
                // Changing the transformation method can move the cursor, so placing it after the
                // last character keeps typing at the end; an empty field has nothing to move past.
                if(!TextUtils.isEmpty(mString)){
                    mEditText.setSelection(mString.length());
                }
            }
        });
        
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clickable follows the text: clearing the field turns the button off and grey,
                // and any character turns it on again. Before the first edit the button is
                // clickable, because setOnClickListener makes a view clickable, so postToServer
                // still rejects an empty password.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    mCompleteBtn.setClickable(false);
                    mCompleteBtn.setTextColor(getResources().getColor(R.color.regist_btn0));
                }
                else {
                    mCompleteBtn.setClickable(true);
                    mCompleteBtn.setTextColor(getResources().getColor(R.color.regist_btn));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mCompleteBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                postToServer();
            }

        });
    }

    private void complete() {
        finish();
    }

    private void postToServer() {
        String pwd = mEditText.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            SgToastUtils.shortToast(this, "请输入密码.");
        }
        else {
            if (mService == null) {
                mService = new UserRegisterService();
            }
            // The number goes out as "account" here, while the earlier steps sent it as "m".
            mService.addParam("account", mMobile);
            mService.addParam("vcode", mVCode);
            mService.addParam("password", pwd);
            // Both callbacks post what = 1; only the model tells success from failure.
            mService.register(new SgService.OnServiceListener() {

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
    }

    /**
     * Only register posts to this handler, so it does not check msg.what.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel sgModel = (SgModel) msg.obj;
            if (sgModel == null) {
                SgToastUtils.shortToast(RegistSetPassWordActivity.this, "网络异常");
            }
            else {
                if (sgModel.error != 0) {
                    SgToastUtils.shortToast(RegistSetPassWordActivity.this, sgModel.dsp);
                }
                else {
                    // On error 0 the user sees a toast and the screen closes through complete.
                    SgToastUtils.shortToast(RegistSetPassWordActivity.this, "注册成功");
                    complete();
                }
            }
        }
    };
}
