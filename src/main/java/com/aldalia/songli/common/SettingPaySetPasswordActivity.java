/*
 * Final step of setting the pay password. The user enters a new password, can toggle it between
 * masked and plain text, and submits it together with the SMS code received from the previous
 * screen through the code extra. The server reply, success or failure, arrives as an SgModel in
 * mHandler. mHandler toasts a network error, the server's dsp text, or success, and closes the
 * screen only on success.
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

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.service.SettingPayPasswordService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class SettingPaySetPasswordActivity extends SgActivity {
	private TextView mTitleText;
	
	private Button mCompleteBtn;
	
	private ImageView mSetpwd_image;
	
	/**
	 * Code verified on the previous screen. It is replaced by an empty string when the extra is
	 * missing, so the request always carries a non-null vcode.
	 */
	private String mVCode;
	
	protected EditText mEditText;
	private boolean isPlainText=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pay_password_setpassword);
		
		mTitleText = (TextView) findViewById(R.id.titleText);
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
		
		if (getIntent() != null) {
			mVCode = getIntent().getStringExtra("code");
		}

		if (mVCode == null) {
			mVCode = "";
		}
		
		mSetpwd_image = (ImageView) findViewById(R.id.setpwd_image);
		mSetpwd_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPlainText true means the password is shown in plain text; it starts false, so the
				// text is masked.
				isPlainText=!isPlainText;
				String val = mEditText.getText().toString();
	    		if (isPlainText) {
					mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_01);
				} else {
					mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_02);
				}
	    		// Changing the transformation method can move the cursor, so the cursor is put
	    		// back after the last character; this is skipped for empty text.
	    		if (!TextUtils.isEmpty(val)) {
	    			mEditText.setSelection(val.length());
	    		}
			}
		});
		
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Disables the complete button while the field is empty. Before the first edit the
				// button keeps whatever clickability the layout gives it, so postToServer repeats
				// the empty check.
				if (TextUtils.isEmpty(mEditText.getText().toString())) {
					mCompleteBtn.setClickable(false);
					mCompleteBtn.setTextColor(getResources().getColor(R.color.regist_btn0));
				} else {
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
		
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
	}
	
	/**
	 * Ignores msg.what because postToServer is the only sender, and both of its callbacks use the
	 * same value.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(SettingPaySetPasswordActivity.this, "网络异常");
			} else if (model.error != 0) {
				SgToastUtils.shortToast(SettingPaySetPasswordActivity.this, model.dsp);
			} else {
				SgToastUtils.shortToast(SettingPaySetPasswordActivity.this, "设置成功");
				// complete only finishes the activity.
				complete();
			}
		}
	};
	
	private void complete() {
		finish();
	}
	
	private SettingPayPasswordService mSettingPayPasswordService;
	/**
	 * Sends the token, vcode and typed password to the server. mSettingPayPasswordService is
	 * created on first use and reused on later taps.
	 */
	private void postToServer() {
		String pwd = mEditText.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			SgToastUtils.shortToast(this, "请输入密码.");
			return;
		}
		if (mSettingPayPasswordService == null) {
			mSettingPayPasswordService = new SettingPayPasswordService();
		}
		mSettingPayPasswordService.addParam("token", LoginUserBase.getInstance().getToken());
		mSettingPayPasswordService.addParam("vcode", mVCode);
		mSettingPayPasswordService.addParam("password", pwd);
		mSettingPayPasswordService.setPassword(new SgService.OnServiceListener() {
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
