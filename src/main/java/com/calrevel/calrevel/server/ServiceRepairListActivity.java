/*
 * Shows the logged-in user's repair requests as a pull-to-refresh list, fetched page by page
 * through ServicePageService.repairList. Each onResume queues a reload of page 1. The service
 * callback passes the parsed model to dataHandler, which replaces mModel for page 1 or appends to
 * it for later pages, then tells myAdapter to redraw. The title's right-hand text opens
 * ServiceRepairActivity, and tapping a row opens ServiceRepairDetailsActivity with that item's id.
 * The loader, the handler and the adapter share mPageIndex and mModel.
 */
package com.calrevel.calrevel.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.RepairListItemModel;
import com.calrevel.calrevel.model.RepairListModel;
import com.calrevel.calrevel.service.ServicePageService;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class ServiceRepairListActivity extends SgActivity {
	
	private TextView mTitleText; 	
     
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Holds every page loaded so far; it stays null until the first successful response, and
	 * myAdapter treats null as an empty list.
	 */
	private RepairListModel mModel;
	private ServicePageService mService;
	
	/**
	 * 1-based page number sent as the "page" parameter; the handler reads it when the reply
	 * arrives to decide between replacing and appending.
	 */
	private int mPageIndex;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_repair_list);

		mTitleText = (TextView)this.findViewById(R.id.titleText);
		mTitleText.setText("我的报修");
		
		ImageView titleBack = (ImageView)this.findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {				
				onTitleBack();
			}
		});
		
		TextView tv = (TextView)this.findViewById(R.id.common_title_tight_textView);
		tv.setText("报修");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {				
				Intent newIntent = new Intent(ServiceRepairListActivity.this,ServiceRepairActivity.class);
				startActivity(newIntent);
			}
		});
		
		mPullToRefreshListView = (PullToRefreshListView)this.findViewById(R.id.repair_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// myAdapter is a field initializer, so it already exists here; it shows no rows until
		// mModel is set.
		mListView.setAdapter(myAdapter);	
		mListView.setDivider(null);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override 
			public void onItemClick(AdapterView<?> parent,View view,int position,long id){
				// The list position is one higher than the model index, so position 1 reads item
				// 0; that item's id is what the details screen receives.
				RepairListItemModel model = (RepairListItemModel)mModel.getItem(position-1);
				Intent newIntent = new Intent(ServiceRepairListActivity.this, ServiceRepairDetailsActivity.class);
				newIntent.putExtra("id", model.id);
				startActivity(newIntent);
			}
		});
	}
	
	/**
	 * Resetting to page 1 makes the handler replace mModel instead of appending to it.
	 */
	private void loadFirstPage(){
		mPageIndex = 1;
		loadData();
		
	}
	
	
	/**
	 * The page is advanced before loading, so the handler sees a value above 1 and appends the
	 * result to mModel.
	 */
	private void loadMorePage(){
		mPageIndex++;
		loadData();
		
	}
	
	/**
	 * Sends the login token and the current page with act 22; mService is created on first use and
	 * reused for later loads.
	 */
	private void loadData(){
		
		if(mService == null){
			mService = new ServicePageService();
		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("page", String.valueOf(mPageIndex));		
		mService.repairList(new SgService.OnServiceListener(){
			@Override public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				dataHandler.sendMessage(msg);
			}
			// Failures go through the same message as successes, so the handler alone decides what
			// to show from the model's content.
			@Override public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				dataHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Runs on the thread that created the activity, where UI updates are allowed. A null model
	 * means no usable reply, a non-zero error shows the server's dsp text, and only error 0
	 * changes the list.
	 */
	private Handler dataHandler = new Handler(){
		@Override public void dispatchMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			if(model == null ){
				SgToastUtils.shortToast(ServiceRepairListActivity.this, "网络异常");
			}else if(model.error != 0){
				SgToastUtils.shortToast(ServiceRepairListActivity.this, model.dsp);
			}else{
				// Example: after pages 1 and 2 are shown, a resume reloads page 1, and the whole
				// model is replaced, which drops the appended rows.
				if(mPageIndex == 1){
					mModel = (RepairListModel)model;	
				}else{
					mModel.addList((RepairListModel)model);
				}
				myAdapter.notifyDataSetChanged();
			}
		}		
	};
	
	private BaseAdapter myAdapter = new BaseAdapter(){
		
		@Override public int getCount() {
			// Returns zero before any data has arrived, which keeps getItem and getView from
			// touching a null mModel.
			return mModel == null ? 0 : mModel.getCount();
		}

		@Override public Object getItem(int position) {
			return mModel.getItem(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView,
				ViewGroup parent) {
			RepairListItemModel model = (RepairListItemModel)getItem(position);
			
			// Rows are recycled, so every field below is set on each call, and the image is
			// cleared when an item has none; otherwise the previous row's picture would remain.
			if(convertView == null){
				convertView = SgUtil.getView(R.layout.service_repair_list_item, null);
			}
			
			SimpleDraweeView image1 = (SimpleDraweeView)convertView.findViewById(R.id.image1);
			TextView odd_numbers = (TextView)convertView.findViewById(R.id.odd_numbers);
			TextView state_text = (TextView)convertView.findViewById(R.id.state_text);
			TextView time_text = (TextView)convertView.findViewById(R.id.time_text);
			
			if(!TextUtils.isEmpty(model.image1)){
				// Relative image paths are made absolute against the service config before
				// loading; FIT_XY stretches the picture to fill the view.
				SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(model.image1), image1);
								
				GenericDraweeHierarchy hierarchy = image1.getHierarchy();
				hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
			}else{
				image1.setController(null);
			}
			odd_numbers.setText(String.format("编号:%d", model.id));
			state_text.setText(String.format("状态:%s", model.state));
			time_text.setText(String.format("添加时间:%s", model.addTime));
			
			return convertView;
		}
		
	};
	
	/**
	 * Reloads page 1 on every resume, including the first start, so a repair added in
	 * ServiceRepairActivity appears on return; the load is queued through post rather than run
	 * inline.
	 */
	@Override protected void onResume() {
		super.onResume();
		this.post(new Runnable(){
			@Override public void run() {
				ServiceRepairListActivity.this.loadFirstPage();
			}
		});
	}
	
}
