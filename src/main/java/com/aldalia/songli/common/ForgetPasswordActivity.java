/*
 * Asks for a phone number as the first step of a password reset and checks it with the server
 * before moving on. Typing toggles the submit button. Pressing it sends the number through
 * UserForgetPasswordService.checkMobile. Both the success and the failure callback hand the
 * returned SgModel to mHandler. The handler shows a toast for a missing model or a non-zero error,
 * and otherwise opens a confirmation dialog. Confirming starts
 * ForgetPasswordInputMessageCodeActivity with the number under extra "m" and then finishes this
 * screen.
 */
package com.aldalia.songli.common;

import android.content.Intent;
import android.os.Bundle;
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
import com.aldalia.songli.service.UserForgetPasswordService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class ForgetPasswordActivity extends SgActivity {
    private TextView mTitleText;

    private SgProgressBar mProgressBar;

    // 手机号
    private EditText mNumberEdit;
    // 注册按钮
    private Button mRegisterButton;

    /**
     * Created lazily on the first submit and reused for every later submit, so each request adds
     * its "m" parameter to the same service object.
     */
    private UserForgetPasswordService mUserForgetPasswordService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // 返回
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("找回密码");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });

        mProgressBar = (SgProgressBar) findViewById(R.id.regist_progress_bar);
        mNumberEdit = (EditText) findViewById(R.id.register_number_editText);
        mRegisterButton = (Button) findViewById(R.id.register_button);

        mNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The button becomes clickable and takes the active colour once the field holds at
                // least one character, and clearing the field reverses both. Before the first edit
                // the button keeps whatever state the layout gives it, which is why postToServer
                // still rejects an empty number.
                if (s.length() > 0) {
                    mRegisterButton.setClickable(true);
                    mRegisterButton.setTextColor(getResources().getColor(
                            R.color.regist_btn));
                } else {
                    mRegisterButton.setClickable(false);
                    mRegisterButton.setTextColor(getResources().getColor(
                            R.color.regist_btn0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postToServer();
            }
        });

    }

    /**
     * Handler() with no arguments binds to the looper of the thread that builds the activity, so
     * the toast and dialog work happens there whatever thread the service callbacks use. The what
     * value is never read; only msg.obj decides the outcome.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(ForgetPasswordActivity.this, "网络异常");
            } else {
                if (model.error != 0) {
                    SgToastUtils.shortToast(ForgetPasswordActivity.this,
                            model.dsp);
                } else {
                    goNext();
                }
            }

        }
    };

    private void goNext() {
        // The left button only dismisses the dialog, leaving the user on this screen to correct
        // the number.
        final SgDialog dialog = SgDialogFactory.showDialog(this, "我确定将验证码发送到该手机", "取消", "确定");

        dialog.setLeft(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setNegClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The number is read again from the field at confirm time and passed on under "m",
                // the key ForgetPasswordInputMessageCodeActivity reads. finish is requested
                // through a Runnable handed to post, after startActivity has been called.
                String phone = mNumberEdit.getText().toString();
                Intent newIntent = new Intent(ForgetPasswordActivity.this,
                        ForgetPasswordInputMessageCodeActivity.class);
                newIntent.putExtra("m", phone);
                startActivity(newIntent);

                post(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });

        dialog.show();
    }

    private void postToServer() {
        String phone = mNumberEdit.getText().toString();
        // Blank input only shows a toast and sends nothing.
        if (TextUtils.isEmpty(phone)) {
            SgToastUtils.shortToast(this, "请输入手机号码");

        } else {
            if (mUserForgetPasswordService == null) {
                mUserForgetPasswordService = new UserForgetPasswordService();
            }

            mUserForgetPasswordService.addParam("m", phone);
            // Success and failure are wrapped identically, with what set to 1, so the handler
            // tells them apart only by the model's contents.
            mUserForgetPasswordService
                    .checkMobile(new SgService.OnServiceListener() {

                        @Override
                        public void success(SgModel sgModel) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = sgModel;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void failure(SgModel sgModel) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = sgModel;
                            mHandler.sendMessage(msg);
                        }
                    });
        }
    }
}
