/*
 * First step of phone sign-up: the user types a mobile number and must accept the agreement, which
 * starts accepted, before the register button works. A tap sends the number to
 * UserRegisterService.checkMobile. The reply comes back through mHandler, which shows a network or
 * server message on failure and otherwise opens a confirm dialog. Confirming passes the number as
 * "m" to RegistInputMessageCodeActivity and closes this screen.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.service.UserRegisterService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class RegisterActivity extends SgActivity {
    private TextView                      mTitleText;

    private SgProgressBar                 mProgressBar;

    private EditText                      mNumberEdit;

    private ImageView                     mRegisterAgreementCheckBox;

    private TextView                      mRegisterAgreement0;

    private TextView                      mRegisterAgreement;

    private Button                        mRegisterButton;

    /**
     * The checkbox click flips this, and postToServer refuses to go on while it is false.
     */
    private boolean                       mAgreement = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("用户注册");

        ImageView imageView = (ImageView) findViewById(R.id.title_back);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                onTitleBack();
            }
        });

        mProgressBar = (SgProgressBar) findViewById(R.id.regist_progress_bar);

        mNumberEdit = (EditText) findViewById(R.id.register_number_editText);
        mRegisterAgreementCheckBox = (ImageView) findViewById(R.id.register_agreement_checkBox);
        mRegisterAgreement0 = (TextView) findViewById(R.id.register_show_agreement0);

        mRegisterAgreement = (TextView) findViewById(R.id.register_show_agreement);
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mRegisterAgreementCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unchecking disables the button whatever the number field holds; checking enables
                // it again even with an empty number, which postToServer then catches.
                if (mAgreement) {
                    mAgreement = false;
                    mRegisterAgreementCheckBox.setBackgroundResource(R.drawable.button_i_02);
                    mRegisterButton.setClickable(false);
                    mRegisterButton.setTextColor(getResources().getColor(R.color.regist_btn0));
                }
                else {
                    mAgreement = true;
                    mRegisterAgreementCheckBox.setBackgroundResource(R.drawable.button_i_01);
                    mRegisterButton.setClickable(true);
                    mRegisterButton.setTextColor(getResources().getColor(R.color.regist_btn));
                }
            }
        });

        mNumberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both conditions are needed: typing one digit with the agreement on enables the
                // button, while an empty field or an unchecked agreement leaves it grey and off.
                if (s.length() > 0 && mAgreement) {
                    mRegisterButton.setClickable(true);
                    mRegisterButton.setTextColor(getResources().getColor(R.color.regist_btn));
                }
                else {
                    mRegisterButton.setClickable(false);
                    mRegisterButton.setTextColor(getResources().getColor(R.color.regist_btn0));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        mRegisterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                postToServer();
            }
        });
    }

    private void goNext() {
        // Shown only after checkMobile returns error 0; nothing is sent from here, since the next
        // screen requests the code when it opens.
        final SgDialog dialog = SgDialogFactory.showDialog(this, "我确定将验证码发送到该手机", "取消", "确定");
        // The left button only closes the dialog and keeps the user on this screen.
        dialog.setLeft(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setNegClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The number is read again at confirm time, not carried over from the check.
                final String phone = mNumberEdit.getText().toString();

                Intent intent = new Intent(RegisterActivity.this, RegistInputMessageCodeActivity.class);
                intent.putExtra("m", phone);
                startActivity(intent);

                // This screen is finished so back from the code screen does not reopen it.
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

    private UserRegisterService mUserRegisterService;

    private void postToServer() {
        // Checks run in order, the agreement first and then an empty number; each failure only
        // shows a toast.
        if (!mAgreement) {
            SgToastUtils.shortToast(this, "请先阅读同意注册协议");
        }
        else {
            final String phone = mNumberEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                SgToastUtils.shortToast(this, "请输入手机号码");
            }
            else {

                // Created lazily and reused; "m" is set again on every attempt.
                if (mUserRegisterService == null) {
                    mUserRegisterService = new UserRegisterService();
                }

                mUserRegisterService.addParam("m", phone);
                // Both callbacks post what = 1 with the model, so the handler alone decides the
                // outcome.
                mUserRegisterService.checkMobile(new SgService.OnServiceListener() {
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

    }

    /**
     * Bound to the thread that builds the activity, so the dialog is opened on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel sgModel = (SgModel) msg.obj;
            // A null model means no reply and shows a network message; a nonzero error shows the
            // server's dsp text and lets the user try again.
            if (sgModel == null) {
                SgToastUtils.shortToast(RegisterActivity.this, "网络异常");
            }
            else {
                if (sgModel.error != 0) {
                    SgToastUtils.shortToast(RegisterActivity.this, sgModel.dsp);
                }
                else {
                    goNext();
                }
            }
        }
    };

}
