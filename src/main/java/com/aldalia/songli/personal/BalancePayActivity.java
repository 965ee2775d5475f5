/*
 * Asks for a payment password of exactly 6 characters. With viewMode 0, it pays the order itself
 * through GiftService.payBalance, sending the token, orderNo, p and methodId. The handler then
 * returns RESULT_OK and closes the screen. With any other viewMode, it hands the password back to
 * the caller in the "payPWD" extra without a network call. A separate control opens the screen for
 * setting a payment password.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.SettingPayPasswordActivity;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class BalancePayActivity extends SgActivity {
    private Button mConfirmBtn;
    private GiftService mService;
    private EditText mInput;
    private String mOrderNo;
    /**
     * The value is 0 when the extra is absent, and it is sent as a string parameter.
     */
    private int mMethodId;
    /**
     * 0, the default when the extra is absent, means the payment is made here; any other value
     * returns the password to the caller.
     */
    private int mViewMode;
    /**
     * Success and failure both arrive here, and the what values 1 and 2 are ignored. Only the
     * model decides the outcome.
     */
    private Handler cashOnDeliveryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            SgModel model = (SgModel) msg.obj;
            // When a payment fails for any reason, the screen stays open so the user can retry.
            if (model == null) {
                SgToastUtils.shortToast(BalancePayActivity.this, "支付失败");
            } else if (model.error == 1) {
                SgToastUtils.shortToast(BalancePayActivity.this, "您还没有登录");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(BalancePayActivity.this, model.dsp);
            } else {
                Intent i = new Intent();
                // On success the result carries no extras, only RESULT_OK.
                setResult(RESULT_OK, i);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_pay);
        TextView tv = (TextView) findViewById(R.id.titleText);
        tv.setText("余额支付");

        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        setTitleBack(title_back);

        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mInput = (EditText) findViewById(R.id.pay_pass_word_input);


        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        if (getIntent() != null) {
            mOrderNo = getIntent().getStringExtra("orderNo");
            // Missing extras fall back to 0 for both the method and the mode.
            mMethodId = getIntent().getIntExtra("methodId", 0);
            mViewMode = getIntent().getIntExtra("viewMode", 0);
        }

        View setPayBtn = findViewById(R.id.setting_pay);
        setPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BalancePayActivity.this, SettingPayPasswordActivity.class);
                startActivity(i);
            }
        });
    }

    private void onSubmit() {


        String value = mInput.getText().toString();
        if (TextUtils.isEmpty(value)) {
            SgToastUtils.shortToast(this, "请输入支付密码.");
        } else if (value.length() != 6) {
            SgToastUtils.shortToast(this, "请输入支付密码.");
        } else {
            if (mViewMode == 0) {
                postToServer();
            } else {
                // Hand the password back to the caller instead of paying here
                Intent i = new Intent();
                i.putExtra("payPWD", value);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    private void postToServer() {
        // The field is read again here. onSubmit has already checked its length before calling.
        String value = mInput.getText().toString();
        if (mService == null) {
            mService = new GiftService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("orderNo", mOrderNo);
        mService.addParam("p", value);
        // The method id is converted to a string, like every other parameter.
        mService.addParam("methodId", String.valueOf(mMethodId));
        mService.payBalance(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                cashOnDeliveryHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                cashOnDeliveryHandler.sendMessage(msg);
            }
        });
    }
}
