/*
 * Lets the user pick a greeting for a gift and returns it to the caller as the "wishes" extra with
 * RESULT_OK. The greetings are fetched from GiftService each time the screen resumes and shown one
 * per row. A tap on a row returns that text. The title bar's right button opens
 * GiftWishesEditActivity under request code 1050; a typed greeting coming back from it is passed
 * straight through as this screen's own result.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.gifts.GiftWishesListModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class GiftWishesActivity extends SgActivity 
{
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	/**
	 * Holds the latest greeting list and stays null until a load succeeds; a failed load keeps the
	 * previous list.
	 */
	private GiftWishesListModel mModel;
	private GiftService mService;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_wishes);
		mLayoutInflater = LayoutInflater.from(this);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setAdapter(myAdapter);
		
		TextView text = (TextView)findViewById(R.id.titleText);
		text.setText("选择祝福语");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
		
		// Any row tap ends the screen with that row's text as the result.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				onComplete(position);
			}
		});
		
		Button btn = (Button) findViewById(R.id.titleRightButton);
		btn.setText("自定义");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent newIntent = new Intent(GiftWishesActivity.this, GiftWishesEditActivity.class);
				// Request code 1050 is matched in onActivityResult.
				startActivityForResult(newIntent, 1050);
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Loading in onResume also refreshes the list each time the user comes back from the edit
		// screen, including after a cancel.
		loadData();
	}
	
	private BaseAdapter myAdapter = new BaseAdapter()
	{
		@Override
		public int getCount() 
		{
			return mModel == null?0:mModel.getCount();
		}

		@Override
		public Object getItem(int position) 
		{
			return mModel.getItem(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_gift_wishes, null);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.wishes_text);
			// The row shows the model's item at this position, which is the same value onComplete
			// returns to the caller.
			tv.setText(mModel.getItem(position));
			return convertView;
		}
	};
	/**
	 * Hands service replies to the main thread; only message 1, the one loadData sends, triggers
	 * updateView.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			if(msg.what == 1)
			{
				updateView((SgModel)msg.obj);
			}
		}
	};
	
	/**
	 * A null model means no reply at all; a non-zero error shows the server's dsp text and keeps
	 * the current list.
	 */
	protected void updateView(SgModel model)
	{
		if(model == null)
		{
			SgToastUtils.shortToast(this, "网络异常");
		}
		else if(model.error != 0)
		{
			SgToastUtils.shortToast(this, model.dsp);
		}
		else
		{
			mModel = (GiftWishesListModel)model;
			myAdapter.notifyDataSetChanged();
		}
	}
	protected void loadData() 
	{
		if(mService == null)
		{
			mService = new GiftService();
		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		// Success and failure both post message 1, so updateView sees every outcome.
		mService.loadWishes(new SgService.OnServiceListener()
		{
			@Override
			public void success(SgModel model)
			{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void failure(SgModel model)
			{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mHandler.sendMessage(msg);
			}
		});
	}
	protected void onComplete(int pos) 
	{
		Intent data = new Intent();
		// The key "wishes" matches the key used by GiftWishesEditActivity, so the caller reads
		// both paths the same way.
		data.putExtra("wishes", mModel.getItem(pos));
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(1050 == requestCode)
		{
			if(resultCode == RESULT_OK)
			{
				// The edit screen's Intent already carries its text under "wishes", so it is
				// returned unchanged; a cancel leaves this screen open.
				setResult(RESULT_OK, data);
				finish();
			}
		}
		else 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
