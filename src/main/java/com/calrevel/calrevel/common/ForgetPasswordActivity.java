/*
 * Asks for a phone number to begin password recovery. A text watcher switches the button's
 * clickability and text colour as the field becomes empty or non-empty. Pressing the button runs
 * postToServer, which rejects an empty number and otherwise asks
 * UserForgetPasswordService.checkMobile about it. Both callbacks pass the model to mHandler, which
 * toasts on a null model or a nonzero error and otherwise calls goNext. goNext opens a
 * confirmation dialog, and confirming it starts ForgetPasswordInputMessageCodeActivity with the
 * number under extra "m" and then finishes this screen.
 */
package com.calrevel.calrevel.common;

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

import com.calrevel.calrevel.R;
import com.calrevel.calrevel.service.UserForgetPasswordService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

//忘记密码，输入手机号码界面
public class ForgetPasswordActivity extends SgActivity {
    private EditText mNumberEdit;
    private Button mRegisterButton;
    private SgProgressBar mProgressBar;
    private TextView mTitleText;

    /**
     * Created on the first submit and reused for later ones.
     */
    private UserForgetPasswordService mUserForgetPasswordService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("找回密码");

        final ImageView titleBack = (ImageView) findViewById(R.id.title_back);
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button; the number's format is not checked here.
                if (s.length() > 0) {
                    mRegisterButton.setClickable(true);
                    mRegisterButton.setTextColor(getResources().getColor(R.color.regist_btn));
                }
                else {
                    // Setting a click listener makes a view clickable, so the button accepts
                    // presses before any text is typed. The empty check in postToServer covers
                    // that case.
                    mRegisterButton.setClickable(false);
                    mRegisterButton.setTextColor(getResources().getColor(R.color.regist_btn0));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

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
     * The dialog asks the user to confirm that the code should be sent to this number. The left
     * button only dismisses it, and the listener set through setNegClickListener moves on to the
     * code screen.
     */
    private void goNext() {
        // 弹出确认提示框
        final SgDialog dialog = SgDialogFactory.showDialog(ForgetPasswordActivity.this, "我确定将验证码发送到该手机", "取消", "确定");
        dialog.setLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setNegClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The field is read again at confirm time and forwarded under "m", the key the
                // next screen reads.
                String phone = mNumberEdit.getText().toString();
                Intent newIntent = new Intent(ForgetPasswordActivity.this, ForgetPasswordInputMessageCodeActivity.class);
                newIntent.putExtra("m", phone);
                startActivity(newIntent);
                // finish is posted so it runs after startActivity has returned and the next screen
                // is already requested.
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
        // An empty number shows a toast and sends no request.
        if (TextUtils.isEmpty(phone)) {
            SgToastUtils.shortToast(this, "请输入手机号码");
            return;
        }
        if (mUserForgetPasswordService == null) {
            mUserForgetPasswordService = new UserForgetPasswordService();
        }
        // The number is sent under "m", the same key the code screen uses for its requests.
        mUserForgetPasswordService.addParam("m", phone);
        // Success and failure both post what=1. The handler judges the result only from the model.
        mUserForgetPasswordService.checkMobile(new SgService.OnServiceListener() {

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

   

    /**
     * Runs on the handler's looper thread, so it can show toasts and the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                // A null model means no usable response arrived, and the user stays on this
                // screen.
                SgToastUtils.shortToast(ForgetPasswordActivity.this, "网络异常");
                return;
            }
            if (model.error != 0) {
                // dsp carries the server's message for a nonzero error code.
                SgToastUtils.shortToast(ForgetPasswordActivity.this, model.dsp);
            }
            else {
                goNext();
            }
        };
    };
}
