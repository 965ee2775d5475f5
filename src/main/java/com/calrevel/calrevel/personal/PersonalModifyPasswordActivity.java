/*
 * Lets the user change their password by entering the old one, a new one and a confirmation, then
 * sending them to the server. onCreate wires a clear button and a text watcher to each of the
 * three fields, and the confirm button calls postToServer. postToServer checks the input and only
 * then calls the service. Both service callbacks post the result model to dataHandler, which shows
 * an error or, on success, stores the returned token and closes the screen.
 */
package com.calrevel.calrevel.personal;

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

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.ModifyPassWordModel;
import com.calrevel.calrevel.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class PersonalModifyPasswordActivity extends SgActivity {
	private TextView mTitleText;

	private EditText mEditOldPassword;
	private EditText mEditNewPassword;
	private EditText mEditNewPassword2;
	private ImageView mClearOldPasswordBtn;
	private ImageView mClearNewPasswordBtn;
	private ImageView mClearNewPasswordBtn2;

	/**
	 * Created on the first valid submit and reused for later submits from this screen.
	 */
	private UserPersonalService mService;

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

		// Each field has its own delete icon; a tap empties only that field.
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

		// Each watcher shows its field's delete icon only while the field holds text, so an empty
		// field never shows a delete button.
		mEditOldPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())){
					mClearOldPasswordBtn.setVisibility(View.GONE);
				}else {
					mClearOldPasswordBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mEditNewPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())){
					mClearNewPasswordBtn.setVisibility(View.GONE);
				}else {
					mClearNewPasswordBtn.setVisibility(View.VISIBLE);
				}
			}
		});

		mEditNewPassword2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())){
					mClearNewPasswordBtn2.setVisibility(View.GONE);
				}else {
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
	 * 提交到服务端
	 */
	private void postToServer() {
		// Checks run in field order and stop at the first problem, so only one toast shows per
		// tap.
		String oldPassword = mEditOldPassword.getText().toString();
		String newPassword = mEditNewPassword.getText().toString();
		String newPassword2 = mEditNewPassword2.getText().toString();
		if (TextUtils.isEmpty(oldPassword)) {
			SgToastUtils.shortToast(PersonalModifyPasswordActivity.this, "请输入旧密码");
			return;
		} else
			if (TextUtils.isEmpty(newPassword)) {
			SgToastUtils.shortToast(PersonalModifyPasswordActivity.this, "请输入新密码");
			return;
		} else
			if (TextUtils.isEmpty(newPassword2)) {
			SgToastUtils.shortToast(PersonalModifyPasswordActivity.this, "请输入确认密码");
			return;
		} else {
			// Checked only after all three fields are non-empty; the confirmation never goes to
			// the server and only has to match the new password exactly.
			if (!newPassword.equals(newPassword2)) {
				SgToastUtils.shortToast(PersonalModifyPasswordActivity.this,"两次密码输入不一致.");
				return;
			}
		}
		if (mService == null) {
			mService = new UserPersonalService();
		}
		// The current login token goes with the old and new passwords.
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("oldPassword", oldPassword);
		mService.addParam("newPassword", newPassword);
		// Success and failure both post the same message type, so dataHandler tells them apart
		// only by the model's content.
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
	 * Created with no Looper argument while the activity is built, so it runs on that thread and
	 * can show toasts and call finish. It overrides dispatchMessage, so every message comes here
	 * whatever its what value.
	 */
	private Handler dataHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			// A null model is reported as a network error; a non-zero error shows the server's own
			// text.
			if (model == null){
				SgToastUtils.shortToast(PersonalModifyPasswordActivity.this, "网络异常");
			}else {
				if (model.error != 0){
					SgToastUtils.shortToast(PersonalModifyPasswordActivity.this, model.dsp);
				}else {
					// The cast assumes a successful reply is a ModifyPassWordModel.
					ModifyPassWordModel m = (ModifyPassWordModel)model;
					SgToastUtils.shortToast(PersonalModifyPasswordActivity.this, "修改成功");
					// Replaces the stored login token with the one in the reply and saves it
					// before closing, so later requests send the new token.
					LoginUserBase.getInstance().setToken(m.token).save();
					finish();
				}
			}
		}
	};
}
