/*
 * Shows the user's points and lets them request a conversion to cash through a
 * UserPersonalService. Each resume runs loadData, which fetches the points, and the confirm button
 * runs creditsToCash. Both send their reply to creditsHandler, with what 1 for the balance and
 * what 2 for the conversion. A successful conversion runs loadData again so the figure refreshes,
 * and error code 19 from the conversion calls gotoBind instead of showing a toast.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.UserCreditsModel;
import com.calrevel.calrevel.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class MyCreditsActivity extends SgActivity {

	protected Button	mBtnPost;
	
	private TextView mTitleText;
	/**
	 * Shared by both requests and built by whichever runs first.
	 */
	private UserPersonalService mService;
	
	private TextView mCreditsText;
	private TextView mCreditsValue;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycredits);
		
		
		mTitleText = (TextView)findViewById(R.id.titleText);
		mTitleText.setText("我的积分");
		
		mCreditsText	= (TextView)findViewById(R.id.credits_text); 
		mCreditsValue	= (TextView)findViewById(R.id.credits_val);
		mBtnPost		= (Button)findViewById(R.id.comfirm_btn);
		
		mBtnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				creditsToCash();
			}
		});
	}
	
	private void loadData() {
		if(mService == null)
			mService = new UserPersonalService();
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.getUserCredits(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 1;
				creditsHandler.sendMessage(msg);
			}
			
			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 1;
				creditsHandler.sendMessage(msg);
			}
		});
	}
	
	protected void creditsToCash() {

		if(mService == null)
			mService = new UserPersonalService();
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.creditsToCash(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 2;
				creditsHandler.sendMessage(msg);
			}
			
			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 2;
				creditsHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs loadData through the inherited post on each resume, so the balance is fetched again
		// whenever the screen returns to the front.
		post(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
	}
	
	/**
	 * A null model gets the network toast before what is checked, whichever request it came from.
	 */
	private Handler creditsHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			if(model == null) {
				SgToastUtils.shortToast(MyCreditsActivity.this, "网络异常");
			} else {
				if(msg.what == 1) {
					if(model.error != 0) {
						SgToastUtils.shortToast(MyCreditsActivity.this, model.dsp);
					} else {
						// On error 0 the model is cast to UserCreditsModel, so the balance service
						// must return that type or this throws ClassCastException.
						UserCreditsModel m = (UserCreditsModel)model;
						mCreditsValue.setText(String.valueOf(m.credits));
					}
				}
				else if(msg.what == 2) {
					// Code 19 is tested before the general nonzero case, so that reply never shows
					// dsp.
					if(model.error == 19) {
						gotoBind();
					}
					else if(model.error != 0) {
						SgToastUtils.shortToast(MyCreditsActivity.this, model.dsp);
					} else {
						SgToastUtils.shortToast(MyCreditsActivity.this, "提现成功.等待财务转帐.");
						// Refetches the balance after a successful conversion so the shown points
						// reflect it.
						post(new Runnable() {
							@Override
							public void run() {
								loadData();
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Protected hook for the code-19 reply; it does nothing here, so a subclass must override it
	 * for that reply to have a visible effect.
	 */
	protected void gotoBind() {
		
	}
}
