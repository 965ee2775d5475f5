/*
 * Last step of the password reset: takes a new password and submits it together with the phone
 * number and verified code passed under extras "m" and "code". A toggle image switches the field
 * between masked and plain text. A text watcher makes the complete button clickable only while the
 * field has text. Pressing the button calls setPassword on UserForgetPasswordService. Both
 * callbacks hand the SgModel to mHandler, which shows an error toast or, when error is 0, shows a
 * success toast and finishes the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.service.UserForgetPasswordService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class ForgetPasswordSetPassWordActivity extends SgActivity {

    protected EditText mEditText;
    private Button mCompleteBtn;

    private String mVCode;
    private String mMobile;

    /**
     * Starts false, so the first tap on the toggle image switches the field to plain text.
     */
    private boolean isPlainText = false;

    private UserForgetPasswordService mUserForgetPasswordService;

    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_setpassword);

        mTitleText=(TextView)findViewById(R.id.titleText);
        mTitleText.setText("设置密码");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });

        mEditText = (EditText) findViewById(R.id.set_editText1);

        mCompleteBtn = (Button) findViewById(R.id.complete);

        if(getIntent() != null)
        {
            mMobile = getIntent().getStringExtra("m");
            mVCode =  getIntent().getStringExtra("code");
        }

        // Missing extras become empty strings, so addParam never receives null for the account or
        // the code.
        if(mMobile == null)
        {
            mMobile = "";
        }

        if(mVCode == null)
        {
            mVCode = "";
        }



        mSetpwd_image = (ImageView) findViewById(R.id.setpwd_image);
        mSetpwd_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When isPlainText is true the password is shown as plain text. When it is false, the
                // password is masked.
                isPlainText = !isPlainText;
                String val = mEditText.getText().toString();
                if (isPlainText) {
                    mEditText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    // The image background is swapped together with the transformation, so the
                    // icon follows the current mode.
                    mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_01);
                } else {
                    mEditText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_02);
                }

                // Afterwards the cursor is placed at the end of the existing text; an empty field
                // is skipped.
                if (!TextUtils.isEmpty(val)) {
                    mEditText.setSelection(val.length());
                }

            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Clickability follows emptiness on every change. Before the first edit the button
                // keeps its layout state, so postToServer repeats the empty check.
                if (TextUtils.isEmpty(mEditText.getText().toString())) {
                    mCompleteBtn.setClickable(false);
                    mCompleteBtn.setTextColor(getResources().getColor(
                            R.color.regist_btn0));
                } else {
                    mCompleteBtn.setClickable(true);
                    mCompleteBtn.setTextColor(getResources().getColor(
                            R.color.regist_btn));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                postToServer();
            }
        });

    }

    /**
     * Runs on the looper of the thread that created the activity, so toasts and finishing happen
     * there whatever thread the callback used. Only msg.obj matters: null shows a network toast, a
     * non-zero error shows dsp, and zero shows a success toast before complete ends the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(
                        ForgetPasswordSetPassWordActivity.this, "网络异常");
            } else {
                if (model.error != 0) {
                    SgToastUtils.shortToast(
                            ForgetPasswordSetPassWordActivity.this, model.dsp);
                } else {
                    SgToastUtils.shortToast(
                            ForgetPasswordSetPassWordActivity.this, "修改成功");
                    complete();
                }
            }
        }
    };

    private void complete() {
        finish();
    }
    /**
     * Set up in onCreate and used only by the toggle click listener there.
     */
    private ImageView mSetpwd_image;

    private void postToServer() {
        String pwd = mEditText.getText().toString();
        // Blank input only shows a toast and sends nothing.
        if (TextUtils.isEmpty(pwd)) {
            SgToastUtils.shortToast(this, "请输入密码.");
        } else {
            if (mUserForgetPasswordService == null) {
                mUserForgetPasswordService = new UserForgetPasswordService();
            }

            // The phone number is sent as "account" here, not under the "m" key used in the
            // earlier steps, alongside the checked code and the new password.
            mUserForgetPasswordService.addParam("account", mMobile);
            mUserForgetPasswordService.addParam("vcode", mVCode);
            mUserForgetPasswordService.addParam("password", pwd);
            mUserForgetPasswordService.setPassword(new SgService.OnServiceListener() {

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
    }

}
