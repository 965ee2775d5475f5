/*
 * Starts the change of the pay password: it shows the logged-in user's mobile number from
 * LoginUserBase, and its button opens a confirm dialog. Confirming passes that number as "m" to
 * SettingPayPasswordInputMessageCodeActivity and closes this screen. No server call is made from
 * this screen.
 */
package com.aldalia.songli.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;

public class SettingPayPasswordActivity extends SgActivity {
    private TextView       mTitleText;

    private SgProgressBar  mProgressBar;

    private TextView       mNumberEdit;

    private Button         mRegisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pay_password);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("设置支付密码");

        ImageView imageView = (ImageView) findViewById(R.id.title_back);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                onTitleBack();
            }
        });

        mProgressBar = (SgProgressBar) findViewById(R.id.regist_progress_bar);

        // A TextView, not an input, so the number shown is the stored one and cannot be edited
        // here.
        mNumberEdit = (TextView) findViewById(R.id.register_number_editText);
        mNumberEdit.setText(LoginUserBase.getInstance().getUserMobile());
        mRegisterButton = (Button) findViewById(R.id.register_button);

        mRegisterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    private void goNext() {
        final SgDialog dialog = SgDialogFactory.showDialog(this, "我确定将验证码发送到该手机", "取消", "确定");
        // The left button only closes the dialog.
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
                // The displayed text is exactly what goes on as "m".
                final String phone = mNumberEdit.getText().toString();

                Intent intent = new Intent(SettingPayPasswordActivity.this, SettingPayPasswordInputMessageCodeActivity.class);
                intent.putExtra("m", phone);
                startActivity(intent);

                // Finishing means back from the code screen does not return here.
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
}
