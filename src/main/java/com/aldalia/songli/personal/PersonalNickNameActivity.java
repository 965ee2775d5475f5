/*
 * Lets the user edit a nickname and send it to the server, closing with RESULT_OK once the server
 * accepts it. onCreate builds the title bar, fills the input from the "nickname" extra and wires a
 * clear button whose visibility follows whether the input is empty. Tapping the confirm text calls
 * postToServer, which sends the token, a fixed key and the text through UserPersonalService. Both
 * service callbacks pass the returned model to dataHandler, which decides success or failure from
 * the model alone.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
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

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class PersonalNickNameActivity extends SgActivity {
	private ImageView mClearBtn;
	private TextView mTitleText;
	private EditText mEditText;
	
	private UserPersonalService mService;
	/**
	 * Overrides dispatchMessage, so every message lands here whatever its what value. The
	 * no-argument Handler binds to the looper of the thread that builds the activity, which lets
	 * the service callbacks update the UI. A null model is reported as a network failure, a
	 * nonzero error shows the server's dsp text, and only error 0 sets the result and finishes.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(PersonalNickNameActivity.this, "网络异常.");
			} else {
				if (model.error != 0) {
					SgToastUtils.shortToast(PersonalNickNameActivity.this, model.dsp);
				} else {
					SgToastUtils.shortToast(PersonalNickNameActivity.this, "成功.");
					PersonalNickNameActivity.this.setResult(RESULT_OK, new Intent());
					PersonalNickNameActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_modify_nickname_activity);

		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("修改昵称");
		
		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTitleBack();
			}
		});

		mClearBtn = (ImageView) findViewById(R.id.nick_name_delete);
		mEditText = (EditText) findViewById(R.id.nick_input_name);
		// The clear button only empties the input; the text watcher attached below then hides the
		// button.
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		
		TextView tv =(TextView) findViewById(R.id.common_title_tight_textView);
		tv.setText("确定");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});

		// Starts hidden and is shown here only when a non-empty nickname extra fills the input,
		// because the watcher is attached after this setText and so does not react to it.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear button in step with the text: an empty field hides it, and any
				// character shows it.
				if (TextUtils.isEmpty(s.toString())) {
					mClearBtn.setVisibility(View.GONE);
				} else {
					mClearBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Empty input is rejected with a toast before any request is built, and a new service object
	 * is created on every submit.
	 */
	private void postToServer(){
		String nickName = mEditText.getText().toString();
		if (TextUtils.isEmpty(nickName)) {
			SgToastUtils.shortToast(PersonalNickNameActivity.this, "昵称不能为空。");
			return;
		}
		mService = new UserPersonalService();
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("key", "2");
		mService.addParam("val", nickName);
		
		// Success and failure post the same message, and the handler tells them apart only through
		// the model's null check and error field.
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
