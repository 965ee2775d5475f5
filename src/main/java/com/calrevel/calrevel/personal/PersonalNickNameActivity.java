/*
 * Edits the user's nickname. An optional "nickname" extra pre-fills the field. The title bar's
 * right-hand text acts as the confirm button. postToServer rejects an empty name and otherwise
 * sends it as a setting with key "2". dataHandler reports the result and closes the screen on
 * success.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class PersonalNickNameActivity extends SgActivity {
	private TextView mTitleText;

	private EditText mEditText;
	private ImageView mClearBtn;

	private UserPersonalService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_modify_nickname_activity);

		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("修改昵称");

		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});
		mClearBtn = (ImageView) findViewById(R.id.nick_name_delete);
		mEditText = (EditText) findViewById(R.id.nick_input_name);

		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		// Focus goes to the input field as soon as the screen opens.
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

		// The title bar's right-hand text view is reused as the confirm action.
		TextView tv = (TextView) findViewById(R.id.common_title_tight_textView);
		tv.setText("确定");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});

		// The delete icon is set by hand here because the text watcher is added only after the
		// pre-fill, so setText on the extra does not reach it.
		mClearBtn.setVisibility(View.GONE);
		if (getIntent() != null) {
			String nickname = getIntent().getStringExtra("nickname");
			if (!TextUtils.isEmpty(nickname)) {
				mEditText.setText(nickname);
				mClearBtn.setVisibility(View.VISIBLE);
			}
		}

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())){
					mClearBtn.setVisibility(View.GONE);
				}else {
					mClearBtn.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * 提交到服务端
	 */
	private void postToServer() {
		String nickName = mEditText.getText().toString();
		if (TextUtils.isEmpty(nickName)) {
			SgToastUtils.shortToast(PersonalNickNameActivity.this,"昵称不能为空。");
			return;
		} else {
			// A new service object is built for each submit, so no parameters carry over from an
			// earlier try.
			mService = new UserPersonalService();
			mService.addParam("token", LoginUserBase.getInstance().getToken());
			// The same setting call serves more than one field; "key" picks the field and "val"
			// carries the new value.
			mService.addParam("key", "2");
			mService.addParam("val", nickName);
			mService.setting(new SgService.OnServiceListener() {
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
	}

	/**
	 * Runs on the thread that built the activity; a null model means a network error, a non-zero
	 * error shows the server's text, and zero closes the screen.
	 */
	private Handler dataHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			if (model == null){
				SgToastUtils.shortToast(PersonalNickNameActivity.this,"网络异常.");
			}else {
				if (model.error != 0){
					SgToastUtils.shortToast(PersonalNickNameActivity.this,model.dsp);
				}else {
					SgToastUtils.shortToast(PersonalNickNameActivity.this, "成功.");
					finish();
				}
			}
		}
	};
}
