/*
 * Final step of a password reset: takes the mobile number and verification code passed in by the
 * launching screen, lets the user type a new password with a show/hide toggle, and sends all three
 * to UserForgetPasswordService. Both service callbacks post the returned model to mHandler, which
 * shows a network error for null, the server's message for a nonzero error, or a success toast,
 * and then closes the screen.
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
import com.calrevel.calrevel.service.UserForgetPasswordService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

/**
 * 忘记密码 －设置密码
 */
public class ForgetPasswordSetPassWordActivity extends SgActivity {

	/**
	 * Read from the intent extras "m" and "code"; replaced with "" when absent, so the request
	 * parameters are never null.
	 */
	private String mMobile;
	private String mVCode;
	private ImageView mSetpwd_image;
	protected EditText mEditText;
	private Button mCompleteBtn;
	private TextView mTitleText;
	/**
	 * Flipped by the eye image; true means the password is shown as plain text.
	 */
	private boolean isPText = false;
	private UserForgetPasswordService mUserForgetPasswordService;

	private Handler mHandler = new Handler() {
		// Overriding dispatchMessage sends every message here, whatever its what value, and runs
		// it on the thread that created the activity.
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			// The service reports no model at all, which is shown as a network failure.
			if (model == null) {
				// 网络异常
				SgToastUtils.shortToast(ForgetPasswordSetPassWordActivity.this,
						"网络异常");
			} else if (model.error != 0) {
				// A nonzero error code shows the server's dsp text, and the screen stays open so
				// the user can retry.
				SgToastUtils.shortToast(ForgetPasswordSetPassWordActivity.this,
						model.dsp);
			} else {
				SgToastUtils.shortToast(ForgetPasswordSetPassWordActivity.this,
						"修改成功");
				complete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forget_password_setpassword);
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
			mMobile = getIntent().getStringExtra("m");
			mVCode = getIntent().getStringExtra("code");
		}
		if (mMobile == null) {
			mMobile = "";
		}

		if (mVCode == null) {
			mVCode = "";
		}

		mSetpwd_image = (ImageView) findViewById(R.id.setpwd_image);
		mSetpwd_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPText = !isPText;
				// Text is read before the transformation changes, so the cursor can be moved back
				// to its end afterwards; for "abc" it goes to index 3.
				String val = mEditText.getText().toString();
				if (isPText) {
					mEditText
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					mSetpwd_image
							.setBackgroundResource(R.drawable.regist_button_h_01);
				} else {
					mEditText
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					mSetpwd_image
							.setBackgroundResource(R.drawable.regist_button_h_02);
				}
				// Skipped for empty text, where there is no later position to move to.
				if (!TextUtils.isEmpty(val)) {
					mEditText.setSelection(val.length());
				}
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Grey, unclickable button while the field is empty; postToServer checks for empty
				// input again in any case.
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

	private void complete() {
		finish();
	}

	/**
	 * 发服务
	 */
	private void postToServer() {
		// An empty password stops here with a prompt and no request is sent.
		String pwd = mEditText.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			SgToastUtils.shortToast(this, "请输入密码.");
		} else {
			// The service is created on the first send and reused for later attempts.
			if (mUserForgetPasswordService == null) {
				mUserForgetPasswordService = new UserForgetPasswordService();
			}
			mUserForgetPasswordService.addParam("account", mMobile);
			mUserForgetPasswordService.addParam("vcode", mVCode);
			mUserForgetPasswordService.addParam("password", pwd);
			// Success and failure are handled in the same way, so mHandler alone decides the
			// outcome from the model's contents.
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
