/*
 * Runs the change-password screen with fields for the old password, the new password and a
 * confirmation. Each field has a clear button that is shown only while the field has text. On
 * confirm, postToServer checks the input locally and sends the token with both passwords to
 * UserPersonalService.modifyPassWord. Both service callbacks post to dataHandler. dataHandler
 * shows an error toast, or on success stores the returned token and closes the screen.
 */
package com.aldalia.songli.personal;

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

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.ModifyPassWordModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class PersonalModifyPasswordActivity extends SgActivity {

	private ImageView mClearNewPasswordBtn;
	private ImageView mClearNewPasswordBtn2;
	private ImageView mClearOldPasswordBtn;
	private EditText mEditNewPassword;
	private EditText mEditNewPassword2;
	private EditText mEditOldPassword;

	/**
	 * Created on the first submission and reused for later attempts.
	 */
	private UserPersonalService mService;
	private TextView mTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_modify_password_activity);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("修改密码");
		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});
		mEditOldPassword = (EditText) findViewById(R.id.old_pass_name);
		mEditNewPassword = (EditText) findViewById(R.id.new_pass_name);
		mEditNewPassword2 = (EditText) findViewById(R.id.new_pass2_name);
		mClearOldPasswordBtn = (ImageView) findViewById(R.id.old_pass_delete);
		mClearNewPasswordBtn = (ImageView) findViewById(R.id.new_pass_delete);
		mClearNewPasswordBtn2 = (ImageView) findViewById(R.id.new_pass2_delete);

		mClearOldPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditOldPassword.setText("");
			}
		});
		mClearNewPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditNewPassword.setText("");
			}
		});
		mClearNewPasswordBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditNewPassword2.setText("");
			}
		});

		mEditOldPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The same pattern is repeated for all three fields: the clear button shows only
				// when its field is non-empty, and tapping it empties the field, which hides the
				// button again.
				if (TextUtils.isEmpty(s.toString())) {
					mClearOldPasswordBtn.setVisibility(View.GONE);
				} else {
					mClearOldPasswordBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mEditNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearNewPasswordBtn.setVisibility(View.GONE);
				} else {
					mClearNewPasswordBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mEditNewPassword2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					mClearNewPasswordBtn2.setVisibility(View.GONE);
				} else {
					mClearNewPasswordBtn2.setVisibility(View.VISIBLE);
				}
			}
		});

		Button comfirm_btn = (Button) findViewById(R.id.comfirm_btn);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
	}

	/**
	 * Checks run in order and stop at the first problem, with a toast for each. The order is old
	 * password empty, new password empty, confirmation empty, then mismatch. For example, an empty
	 * old password and an empty new password report only the old one.
	 */
	private void postToServer() {
		String oldPassword = mEditOldPassword.getText().toString();
		String newPassword = mEditNewPassword.getText().toString();
		String newPassword2 = mEditNewPassword2.getText().toString();
		if (TextUtils.isEmpty(oldPassword)) {
			SgToastUtils.shortToast(this, "请输入旧密码");
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			SgToastUtils.shortToast(this, "请输入新密码");
			return;
		}
		if (TextUtils.isEmpty(newPassword2)) {
			SgToastUtils.shortToast(this, "请输入确认密码");
			return;
		}
		// An exact, case-sensitive comparison. "abc" and "ABC" count as different and block the
		// request.
		if (!newPassword.equals(newPassword2)) {
			SgToastUtils.shortToast(this, "两次密码输入不一致.");
			return;
		}

		if (mService == null) {
			mService = new UserPersonalService();
		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("oldPassword", oldPassword);
		mService.addParam("newPassword", newPassword);
		// Success and failure post the same message, so dataHandler decides the outcome from the
		// model alone.
		mService.modifyPassWord(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				dataHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				dataHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * A null model is reported as a network error. A non-zero error shows the server's dsp text
	 * and keeps the screen open.
	 */
	private Handler dataHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(PersonalModifyPasswordActivity.this,
						"网络异常");
			} else {
				if (model.error != 0) {
					SgToastUtils.shortToast(PersonalModifyPasswordActivity.this,
							model.dsp);
				} else {
					ModifyPassWordModel m = (ModifyPassWordModel) model;
					SgToastUtils
							.shortToast(PersonalModifyPasswordActivity.this, "修改成功");
					// The token from the response replaces the stored one and is saved before
					// finish closes the activity. Later requests through LoginUserBase then carry
					// the new token.
					LoginUserBase.getInstance().setToken(m.token).save();
					finish();
				}
			}

		}
	};
}
