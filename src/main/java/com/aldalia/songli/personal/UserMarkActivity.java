/*
 * Lets the user choose a region and submits it as a profile update. Tapping the location row opens
 * SelectAddressActivity with request code 1050, and an OK result stores the chosen id and name and
 * redraws the row. The title-bar submit button sends the "token" extra from the launching intent
 * together with mLocationId through markUser. Both callbacks post to mHandle, which shows a toast
 * on a null or failed reply and otherwise returns RESULT_OK and closes.
 */
package com.aldalia.songli.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class UserMarkActivity extends SgActivity {
	private String mToken;
	/**
	 * Shown until a region is picked; mLocationId stays 0 until then, so submitting early sends
	 * "0".
	 */
	private String mLocationName = "请选择";
	private View mLocation;
	private int mLocationId;
	
	private UserPersonalService mService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_mark);
		mLocation = findViewById(R.id.user_location);
		
		
		((TextView) findViewById(R.id.titleText)).setText("完善资料");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
		Button btn = (Button) findViewById(R.id.titleRightButton);
		btn.setText("提交");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
		


		mLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLocation();
			}
		});
		
		if(getIntent()!=null){
			mToken = getIntent().getStringExtra("token");
		}

	}
	protected void updateView() {
		((TextView) mLocation.findViewById(R.id.item_label)).setText("所属区域");
		TextView tv = (TextView) mLocation.findViewById(R.id.item_value);
		tv.setText(mLocationName);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1050 matches the request code used in openLocation; other codes go to the superclass.
		if(requestCode == 1050){
			if (resultCode == Activity.RESULT_OK) {// 选择地址 回来
				// Falls back to 0 when the reply has no "locationId".
				mLocationId = data.getIntExtra("locationId", 0);
				mLocationName = data.getStringExtra("locationName");
				updateView();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void openLocation() {
		Intent newIntent = new Intent(UserMarkActivity.this, SelectAddressActivity.class);
		startActivityForResult(newIntent, 1050);
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fills in the row's label and value each time the screen appears, including the first
		// time; any exception is caught and ignored.
		try{
			updateView();
		}catch(Exception e){
			
		}
	}
	
	protected void postToServer() {
		if (mService == null) {
			mService = new UserPersonalService();
		}
		mService.addParam("token", mToken);
		mService.addParam("locationId", String.valueOf(mLocationId));
		mService.markUser(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mHandle.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mHandle.sendMessage(msg);
			}
		});
	}
	/**
	 * The superclass dispatch runs first, and only what 1, sent by both markUser callbacks, is
	 * handled here.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				SgModel model = (SgModel) msg.obj;
				if (model == null) {
					SgToastUtils.shortToast(UserMarkActivity.this, "网络异常");
				} else if (model.error != 0) {
					SgToastUtils.shortToast(UserMarkActivity.this, model.dsp);
				} else {
					setResult(Activity.RESULT_OK, null);
					finish();
				}
			}
		}
	};
}
