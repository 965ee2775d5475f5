/*
 * Final registration step: takes the mobile number ("m") and the already-checked code ("code")
 * from the intent and lets the user type a password, with an eye icon that switches between masked
 * and plain text. Submitting sends account, vcode and password to UserRegisterService.register.
 * Both callbacks pass the model to mHandler, which shows a network toast for null, the server's
 * dsp for a non-zero error, and on error 0 a success toast before closing the screen.
 */
package com.calrevel.calrevel.common;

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

import com.calrevel.calrevel.R;
import com.calrevel.calrevel.service.UserRegisterService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class RegistSetPassWordActivity extends SgActivity {

	private String mMobile;
	private String mVCode;
	protected EditText mEditText;
	private Button mCompleteBtn;
	private UserRegisterService mService;
	private ImageView mSetpwd_image;
	/**
	 * True while the password is shown as plain text; starts false, matching the default masked
	 * state.
	 */
	private boolean isPText=false;
	private TextView mTitleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_setpassword);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("完成注册");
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
			mMobile = getIntent().getStringExtra("m");
			mVCode = getIntent().getStringExtra("code");
		}
		// Missing extras become empty strings so the register request gets empty values instead of
		// null.
		if(mMobile==null)
			mMobile="";
		if(mVCode==null)
			mVCode = "";
		
		mSetpwd_image = (ImageView) findViewById(R.id.setpwd_image);
		mSetpwd_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag, then picks the matching transformation and icon.
				isPText=!isPText;
				
				String val = mEditText.getText().toString();
				if (isPText) {
					mEditText.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_01);
				} else {
					mEditText.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					mSetpwd_image.setBackgroundResource(R.drawable.regist_button_h_02);
				}
				// Swapping the transformation method moves the cursor, so it is put back after the
				// last character; empty text has nothing to place it after.
				if (!TextUtils.isEmpty(val)) {
					mEditText.setSelection(val.length());
				}
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clickability and colour follow the field only after its first edit; before any
				// typing the button keeps its layout state.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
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
	 * Run only after a successful register reply.
	 */
	private void complete() {
		finish();
	}

	private void postToServer() {
		String pwd = mEditText.getText().toString();
		// Still needed because the button can be tapped before the watcher has ever disabled it
		// while the field is empty.
		if (TextUtils.isEmpty(pwd)) {
			SgToastUtils.shortToast(this, "请输入密码.");
		} else {
			if (mService == null) {
				mService = new UserRegisterService();
			}
			mService.addParam("account", mMobile);
			mService.addParam("vcode", mVCode);
			mService.addParam("password", pwd);
			mService.register(new SgService.OnServiceListener() {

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

	/**
	 * No msg.what check is made here, since register is the only request that posts to this
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(RegistSetPassWordActivity.this, "网络异常");
				return;
			}
			if (model.error != 0) {
				SgToastUtils.shortToast(RegistSetPassWordActivity.this,
						model.dsp);
			} else {
				SgToastUtils.shortToast(RegistSetPassWordActivity.this, "注册成功");
				complete();
			}
		}
	};
}
