/*
 * Lets the user choose a gender from a three-row single-choice list and sends the chosen row index
 * to the server, finishing with RESULT_OK when the reply has error 0. The row position itself is
 * the gender value. onCreate checks the row named by the "gender" extra, item clicks overwrite
 * mGender, and postToServer sends that number as a string. Server replies come back through
 * dataHandler, which treats null, error and success the same way as the nickname screen.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgListView;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class PersonalSelectActivity extends SgActivity {
	/**
	 * Order matters: positions 0, 1 and 2 in this array are the gender values sent to the server
	 * and read from the extra.
	 */
	private static final String[] itemText = { "保密", "男", "女" };
	private SgListView mListView;
	private TextView mTitleText;
	
	/**
	 * Row index of the current choice. It starts from the extra (default 0) and changes only on
	 * item clicks, so confirming without a click sends the starting value again.
	 */
	private int mGender;
	private UserPersonalService mService;
	
	/**
	 * The dispatchMessage override handles every message regardless of what. A null model and a
	 * nonzero error each give a different toast, and only success sets the result and closes.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(PersonalSelectActivity.this, "网络异常.");
			} else {
				if (model.error != 0) {
					SgToastUtils.shortToast(PersonalSelectActivity.this, model.dsp);
				} else {
					SgToastUtils.shortToast(PersonalSelectActivity.this, "成功.");
					PersonalSelectActivity.this.setResult(RESULT_OK, new Intent());
					PersonalSelectActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personel_select_activity);

		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("修改性别");
		
		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTitleBack();
			}
		});
		
		mListView = (SgListView) findViewById(R.id.personel_select_list);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.personal_select_item, itemText);
		mListView.setAdapter(adapter);
		
		mGender = 0;
		if(getIntent()!=null){
			mGender = getIntent().getIntExtra("gender", 0);
		}
		// Example: an extra of 2 checks the third row, while a missing intent or missing extra
		// leaves row 0 checked.
		mListView.setItemChecked(mGender, true);
		
		TextView tv =(TextView) findViewById(R.id.common_title_tight_textView);
		tv.setText("确定");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				mGender = position;
			}
		});
	}
	
	/**
	 * There is no empty check here, because mGender always holds an int. Both callbacks post the
	 * model unchanged for the handler to judge.
	 */
	private void postToServer(){
		mService = new UserPersonalService();
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("key", "3");
		mService.addParam("val", String.valueOf(mGender));
		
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
