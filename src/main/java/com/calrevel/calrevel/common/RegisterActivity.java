/*
 * First registration step: the user types a phone number and must keep the agreement box ticked,
 * which it is at start. The register button's clickability and colour track both a non-empty
 * number and the agreement flag. Tapping it checks the number through checkMobile, and both
 * callbacks route the model to mHandler. On error 0 a confirmation dialog asks before moving on;
 * confirming opens RegistInputMessageCodeActivity with the number as "m", where the SMS is sent,
 * and closes this screen.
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
import com.calrevel.calrevel.service.UserRegisterService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class RegisterActivity extends SgActivity {

	private ImageView mRegisterAgreementCheckBox;
	private TextView mRegisterAgreement0;
	private TextView mRegisterAgreement;
	

	private Button mRegisterButton;
	private EditText mNumberEdit;
	/**
	 * Agreement starts accepted, matching the ticked checkbox the screen opens with.
	 */
	private boolean mAgreement = true;

	private TextView mTitleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("用户注册");
		
		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});

		mProgressBar = (SgProgressBar) findViewById(R.id.regist_progress_bar);
		mNumberEdit = (EditText) findViewById(R.id.register_number_editText);
		mRegisterAgreementCheckBox = (ImageView) findViewById(R.id.register_agreement_checkBox);
		mRegisterAgreement0 = (TextView) findViewById(R.id.register_show_agreement0);
		mRegisterAgreement = (TextView) findViewById(R.id.register_show_agreement);
		mRegisterButton = (Button) findViewById(R.id.register_button);

		mRegisterAgreementCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unticking disables the button at once. Re-ticking enables it even when the
				// number is empty; postToServer's empty check covers that case.
				if(mAgreement){
					mAgreement = false;
					mRegisterAgreementCheckBox.setBackgroundResource(R.drawable.button_i_02);
					mRegisterButton.setClickable(false);
					mRegisterButton.setTextColor(getResources().getColor(
							R.color.regist_btn0));
				}else{
					mAgreement = true;
					mRegisterAgreementCheckBox.setBackgroundResource(R.drawable.button_i_01);
					mRegisterButton.setClickable(true);
					mRegisterButton.setTextColor(getResources().getColor(
							R.color.regist_btn));
				}
			}
		});
		
		mNumberEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both conditions are needed: typing "1" with the box ticked enables the button,
				// while clearing the field or unticking disables it.
				if(s.length()>0 && mAgreement){
					mRegisterButton.setClickable(true);
					mRegisterButton.setTextColor(getResources().getColor(
							R.color.regist_btn));
				}else{
					mRegisterButton.setClickable(false);
					mRegisterButton.setTextColor(getResources().getColor(
							R.color.regist_btn0));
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
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});

	}

	private void goNext() {
		// Opened only after checkMobile returns error 0.
		final SgDialog dialog = SgDialogFactory.showDialog(this, "我确定将验证码发送到该手机", "取消", "确定");
		// This listener only closes the dialog and leaves the user on this screen.
		dialog.setLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The number is read again from the field when the user confirms and is then
				// passed on as "m".
				String phone = mNumberEdit.getText().toString();
				Intent newIntent = new Intent(RegisterActivity.this,
						RegistInputMessageCodeActivity.class);
				newIntent.putExtra("m", phone);
				startActivity(newIntent);
				// finish is queued so this screen closes after the next activity has been started.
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

	private SgProgressBar mProgressBar;
	/**
	 * Created on first submit and reused for later attempts.
	 */
	private UserRegisterService mUserRegisterService;

	private void postToServer() {
		// Agreement is checked before the number, so an unticked box is reported even when the
		// field is empty.
		if(!mAgreement){
			SgToastUtils.shortToast(this, "请先阅读同意注册协议");
		}else{
			String phone = mNumberEdit.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				SgToastUtils.shortToast(this, "请输入手机号码");
			} else {
				if(mUserRegisterService==null)
					mUserRegisterService = new UserRegisterService();
				mUserRegisterService.addParam("m", phone);
				mUserRegisterService.checkMobile(new SgService.OnServiceListener() {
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

	/**
	 * Every reply here comes from checkMobile. A null model shows a network toast, a non-zero
	 * error shows the server's dsp, and error 0 opens the confirmation dialog.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(RegisterActivity.this, "网络异常");
				return;
			}
			if (model.error != 0) {
				SgToastUtils.shortToast(RegisterActivity.this, model.dsp);
			} else {
				goNext();
			}
		};
	};
}
