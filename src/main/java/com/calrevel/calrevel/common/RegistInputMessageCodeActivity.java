/*
 * Second registration step: takes the mobile number from the intent extra "m", requests an SMS
 * code for it automatically on entry and again when the resend button is tapped, and checks the
 * typed code with the server. Both callbacks of each request, success or failure alike, hand the
 * returned model to mHandler tagged 1 (SMS request) or 2 (code check), so every UI reaction
 * happens in one place on the main thread. A zero error on tag 1 starts the countdown that locks
 * the resend button. A zero error on tag 2 forwards mobile and code to RegistSetPassWordActivity
 * and closes this screen.
 */
package com.calrevel.calrevel.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.calrevel.calrevel.service.SmsCaptchaService;
import com.calrevel.calrevel.service.UserRegisterService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class RegistInputMessageCodeActivity extends SgActivity{

	/**
	 * Never null after onCreate: a missing intent or missing extra leaves it as the empty string.
	 */
	private String mMobile;
	private Button getBtn;
	private EditText mCodeInput;
	private Button mNext;
	private UserRegisterService mService;
	private SmsCaptchaService mSmsCaptchaService;
	/**
	 * Countdown started only after a successful SMS request and cancelled in onDestroy.
	 */
	private TimeCount mTime;

	private TextView mTitleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_inputmessagecode);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("验证码");
		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});
		mMobile = "";
		if (getIntent() != null) {
			mMobile = getIntent().getStringExtra("m");
			if (mMobile == null)
				mMobile = "";
		}
		getBtn = (Button) findViewById(R.id.get);
		getBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms();
			}
		});
		// 120000 ms total with a tick every 1000 ms, so the resend button counts down for two
		// minutes.
		mTime = new TimeCount(120000, 1000);
		mCodeInput = (EditText) findViewById(R.id.input_editText1);
		mNext = (Button) findViewById(R.id.inputNext);
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postToSerer();
			}
		});
		// The first SMS request goes out without a tap, queued through post once all views and
		// listeners above are set up.
		post(new Runnable() {
			@Override
			public void run() {
				sendSms();
			}
		});
		mCodeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the text colour changes here; the button stays clickable, and postToSerer
				// rejects an empty code on its own.
				if(TextUtils.isEmpty(mCodeInput.getText().toString())){
					mNext.setTextColor(getResources().getColor(R.color.regist_btn0));
				}else{
					mNext.setTextColor(getResources().getColor(R.color.regist_btn));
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
		
	}

	/**
	 * Reached only from mHandler after the code check returns error 0, so the code passed on has
	 * already been accepted by the server.
	 */
	private void goNext() {
		String code = mCodeInput.getText().toString();
			Intent newIntent = new Intent(this, RegistSetPassWordActivity.class);
			newIntent.putExtra("code", code);
			newIntent.putExtra("m", mMobile);
			startActivity(newIntent);
			// finish is queued rather than called inline, so this screen closes after the new
			// activity has been started.
			post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
	}

	/**
	 * The service is created once and reused for resends. Success and failure both post tag 1, so
	 * the handler decides from model.error, not from which callback fired.
	 */
	private void sendSms() {
		if (mSmsCaptchaService == null)
			mSmsCaptchaService = new SmsCaptchaService();
		mSmsCaptchaService.addParam("m", mMobile);
		mSmsCaptchaService.registerSms(new SgService.OnServiceListener() {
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

	/**
	 * An empty code only shows a toast and sends nothing; otherwise mobile and code go to
	 * checkVCode and the reply arrives as tag 2.
	 */
	private void postToSerer() {
		String code = mCodeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			SgToastUtils.shortToast(this, "请输入验证码.");
		} else {
			if (mService == null)
				mService = new UserRegisterService();
			mService.addParam("m", mMobile);
			mService.addParam("vcode", code);
			mService.checkVCode(new SgService.OnServiceListener() {
				@Override
				public void success(SgModel model) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = model;
					mHandler.sendMessage(msg);
				}

				@Override
				public void failure(SgModel model) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = model;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Built on the activity's creating thread, the main thread, so service replies are applied to
	 * views there. A null model means no reply and shows a network-error toast; a non-zero error
	 * shows the server's dsp text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1 || msg.what == 2) {
				SgModel model = (SgModel) msg.obj;
				if (model == null) {
					SgToastUtils.shortToast(
							RegistInputMessageCodeActivity.this, "网络异常");
					return;
				}
				if (model.error != 0) {
					SgToastUtils.shortToast(RegistInputMessageCodeActivity.this,
							model.dsp);
				} else {
					if (msg.what == 1) {
						mTime.start();
					} else if (msg.what == 2) {
						goNext();
					}
				}

			}

		}
	};

	/**
	 * Cancelling stops later ticks from writing to the button of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (mTime != null)
			mTime.cancel();
		super.onDestroy();
	}

	/**
	 * Inner class so its callbacks can reach getBtn directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Once the time runs out the button gets retry text and accepts taps again.
			getBtn.setText("重新获取");
			getBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick, so repeated taps can't start a second SMS request while
			// counting down.
			getBtn.setClickable(false);
			// Whole seconds left, truncated: 45500 ms remaining shows 45.
			getBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
