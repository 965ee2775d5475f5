/*
 * Lets the user pick a gender from a three-item single-choice list and send it to the server. The
 * list position is the value used: the "gender" extra checks a row on open, a row tap stores its
 * position in mGender, and the title bar's confirm text sends that value as setting key "3".
 * dataHandler reports the result and closes the screen on success.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgListView;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class PersonalSelectActivity extends SgActivity {
	/**
	 * The array order is the value sent to the server. Position 0, 1 or 2 becomes the "val" sent.
	 */
	private static final String[] itemText = {
		"保密", "男", "女"
	};

	private TextView mTitleText;
	private SgListView mListView;
	private int mGender;
	private UserPersonalService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personel_select_activity);

		mTitleText = (TextView) findViewById(R.id.titleText);
		mTitleText.setText("修改性别");

		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});

		mListView = (SgListView) findViewById(R.id.personel_select_list);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.personal_select_item, itemText);
		mListView.setAdapter(adapter);

		// Defaults to 0, the first row, when there is no intent or no "gender" extra.
		mGender = 0;
		if (getIntent() != null) {
			mGender = getIntent().getIntExtra("gender", 0);
		}
		mListView.setItemChecked(mGender, true);

		TextView tv = (TextView) findViewById(R.id.common_title_tight_textView);
		tv.setText("确定");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});

		// A tap only records the position; nothing is sent until confirm is pressed, so tapping
		// row 2 then confirming sends "2".
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mGender = position;
			}
		});
	}


	/**
	 * 提交到服务端
	 */
	private void postToServer(){
		// A new service per submit, so parameters from an earlier submit are not reused.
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

	/**
	 * Same result handling as the other personal screens: a null model is a network error, a
	 * non-zero error shows the server's text, and success closes the screen.
	 */
	private Handler dataHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			if (model == null){
                SgToastUtils.shortToast(PersonalSelectActivity.this,"网络异常.");
			}else {
				if (model.error != 0){
                    SgToastUtils.shortToast(PersonalSelectActivity.this,model.dsp);
				}else {
                    SgToastUtils.shortToast(PersonalSelectActivity.this, "成功.");
					finish();
				}
			}
		}
	};
}
