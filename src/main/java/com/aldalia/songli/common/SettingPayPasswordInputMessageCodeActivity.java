/*
 * Drives the SMS step of changing the pay password. A code is requested as soon as the screen is
 * laid out, the user types it, and the server checks it before the next screen opens. Both network
 * callbacks, on success or failure, pack the returned SgModel into a Message and hand it to
 * mHandler, which tells the two flows apart by what (1 for the SMS request, 2 for the check). A
 * successful SMS request starts the TimeCount countdown that locks the get button. A successful
 * check passes the typed code on to SettingPaySetPasswordActivity and closes this screen.
 */
package com.aldalia.songli.common;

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

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.service.SettingPayPasswordService;
import com.aldalia.songli.service.SmsCaptchaService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class SettingPayPasswordInputMessageCodeActivity extends SgActivity {
	private TextView mTitleText;

	private Button getBtn;
	
	/**
	 * Countdown that locks the get button for 120 seconds after each successful SMS request; only
	 * mHandler starts it, and onDestroy cancels it.
	 */
	private TimeCount mTime;
	
	private EditText mCodeInput;
	private Button mNext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password_inputmessagecode);
		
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
		
		getBtn = (Button)findViewById(R.id.get);
		getBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSms();
			}
		});
		
		//获取验证码按钮设置
		mTime = new TimeCount(120000, 1000);
		
		
		mCodeInput = (EditText) findViewById(R.id.input_editText1);
		
		mNext = (Button) findViewById(R.id.inputNext);
		mNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
		
		// Posting defers the first SMS request until after onCreate returns, so a code is sent
		// once on entry without waiting for a tap.
		post(new Runnable() {
			@Override
			public void run() {
				sendSms();
			}
		});
		
		mCodeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the text colour changes; the button stays clickable, so postToServer still
				// rejects an empty code.
				if (TextUtils.isEmpty(mCodeInput.getText().toString())) {
					mNext.setTextColor(getResources().getColor(R.color.regist_btn0));
				} else {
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
	
	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from touching getBtn after the activity is gone.
		mTime.cancel();
		super.onDestroy();
	}
	
	
	
	/**
	 * Ticks once a second. Integer division truncates, so with 119999 ms left the button reads 119
	 * followed by 秒. When the time runs out, the button is clickable again for another request.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			getBtn.setText("重新获取");
			getBtn.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getBtn.setClickable(false);
			getBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	
	/**
	 * Hands the verified code to the password-setting screen as the extra named code, which that
	 * screen sends back to the server with the new password. Finishing is posted, so it runs only
	 * after startActivity has returned.
	 */
	private void goNext(String code) {
		Intent newIntent = new Intent(this, SettingPaySetPasswordActivity.class);
		newIntent.putExtra("code", code);
		startActivity(newIntent);
		
		post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	
	private SmsCaptchaService mSmsCaptchaService;
	/**
	 * Requests an SMS code for the logged-in user's token. Both callbacks send what 1, so mHandler
	 * alone decides between an error toast and starting the countdown.
	 */
	private void sendSms() {
		if (mSmsCaptchaService == null) {
			mSmsCaptchaService = new SmsCaptchaService();
		}
		mSmsCaptchaService.addParam("token", LoginUserBase.getInstance().getToken());
		mSmsCaptchaService.payPasswordSms(new SgService.OnServiceListener() {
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

	//修改支付密码，判断验证码
	private SettingPayPasswordService mSettingPayPasswordService;
	/**
	 * Rejects an empty code locally; otherwise it asks the server to check the code. The code is
	 * also copied into the message bundle, so mHandler forwards the exact checked value to goNext.
	 */
	private void postToServer() {
		final String code = mCodeInput.getText().toString();
    	if (TextUtils.isEmpty(code)) {
    		SgToastUtils.shortToast(SettingPayPasswordInputMessageCodeActivity.this, "请输入验证码.");
    		return;
    	}
    	if (mSettingPayPasswordService == null) {
    		mSettingPayPasswordService = new SettingPayPasswordService();
    	}
    	mSettingPayPasswordService.addParam("token", LoginUserBase.getInstance().getToken());
    	mSettingPayPasswordService.addParam("vcode", code);
    	mSettingPayPasswordService.checkVCode(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("code", code);
				msg.obj = model;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("code", code);
				msg.obj = model;
				mHandler.sendMessage(msg);
			}
		});
	}

	
	/**
	 * Created while the activity is constructed on the main thread, so every toast, timer start
	 * and navigation triggered by the service callbacks runs there. A null model is shown as a
	 * network error, and a nonzero error shows the server's dsp text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {// 发短信
				SgModel model = (SgModel) msg.obj;
				if (model == null) {
					SgToastUtils.shortToast(SettingPayPasswordInputMessageCodeActivity.this, "网络异常");
					
				} else if (model.error != 0) {
					SgToastUtils.shortToast(SettingPayPasswordInputMessageCodeActivity.this, model.dsp);
				} else {
					mTime.start();
				}
			} else if (msg.what == 2) {// 判断验证码
				
				SgModel model = (SgModel) msg.obj;
				if (model == null) {
					SgToastUtils.shortToast(SettingPayPasswordInputMessageCodeActivity.this, "网络异常");
				} else if (model.error != 0) {
					SgToastUtils.shortToast(SettingPayPasswordInputMessageCodeActivity.this, model.dsp);
				} else {
					goNext(msg.getData().getString("code"));
				}
			}
		}
	};
}
