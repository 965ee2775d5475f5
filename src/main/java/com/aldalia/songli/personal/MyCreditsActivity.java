/*
 * Shows the logged-in user's credit balance and lets the user cash it out. Each resume posts
 * loadData, and the button calls creditsToCash. Both requests share one lazily created service and
 * send their reply model to creditsHandler, tagged 1 for the balance and 2 for the cash-out. The
 * handler updates the balance text or shows a toast, and after a successful cash-out it reloads
 * the balance.
 */
package com.aldalia.songli.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.UserCreditsModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

/**
 * 我的积分
 */
public class MyCreditsActivity extends SgActivity {

	/**
	 * Created by whichever of loadData or creditsToCash runs first, then reused by both requests
	 * with the current token added each time.
	 */
	private UserPersonalService mService;

	private TextView mTitleText;

	private TextView mCreditsText;

	private TextView mCreditsValue;

	protected Button mBtnPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycredits);

		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("我的积分");

		mCreditsText = (TextView) findViewById(R.id.credits_text);
		mCreditsValue = (TextView) findViewById(R.id.credits_val);

		mBtnPost = (Button) findViewById(R.id.comfirm_btn);
		mBtnPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creditsToCash();
			}
		});
	}

	/**
	 * Success and failure both post what 1, so the handler decides the outcome from the model
	 * alone: null means a network toast, a nonzero error shows dsp, and zero shows the credits.
	 */
	private void loadData() {
		if (mService == null) {
			mService = new UserPersonalService();
		}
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

	/**
	 * Replies are tagged what 2. The handler sends error 19 to gotoBind, shows dsp for any other
	 * nonzero error, and on 0 shows a toast and then reloads the balance.
	 */
	protected void creditsToCash() {
		if (mService == null) {
			mService = new UserPersonalService();
		}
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

	/**
	 * A null model shows the network toast before what is checked, so it applies to both requests
	 * alike.
	 */
	private Handler creditsHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(MyCreditsActivity.this, "网络异常");
				return;
			}
			if (msg.what == 1) {
				if (model.error != 0) {
					SgToastUtils.shortToast(MyCreditsActivity.this, model.dsp);
					return;
				} else {
					// The cast assumes the credits request yields a UserCreditsModel whenever
					// error is 0.
					UserCreditsModel m = (UserCreditsModel) model;
					mCreditsValue.setText(String.valueOf(m.credits));
				}
			} else if (msg.what == 2) {
				if (model.error == 19) {
					gotoBind();
					return;
				} else if (model.error != 0) {
					SgToastUtils.shortToast(MyCreditsActivity.this, model.dsp);
					return;
				}
				SgToastUtils.shortToast(MyCreditsActivity.this, "提现成功.等待财务转帐.");
				// Reloads the balance after a successful cash-out so the shown value matches the
				// server. The screen's post, not this handler's: its dispatchMessage takes every
				// message as a reply.
				MyCreditsActivity.this.post(new Runnable() {

					@Override
					public void run() {
						loadData();
					}
				});
			}
		}
	};

	/**
	 * Protected and empty here; it is the only reaction to cash-out error 19.
	 */
	protected void gotoBind() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the request until after resume completes; every return to the screen
		// refreshes the balance.
		post(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		});
	}
}
