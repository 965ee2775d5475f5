/*
 * Shows the signed-in user's received gifts as a paged list that can be pulled down to reload from
 * page 1 or pulled up to fetch the next page. Each load sends the token and mPageIndex to
 * GiftService. Both the success and failure callbacks post a message to mHandler, which runs
 * handleData. handleData either replaces mModel (page 1) or appends to it, then refreshes
 * myAdapter. A failed load moves the page index back, and error code 1 sends the user to login.
 * Returning from login (request 1005) or from a gift's details (request 1008) reloads page 1.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.model.gifts.GiftManifestItemModel;
import com.aldalia.songli.model.gifts.GiftReceivedListItemModel;
import com.aldalia.songli.model.gifts.GiftReceivedListModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgHorizontalListView;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class GiftReceivedListActivity extends SgActivity {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mList;
	private LayoutInflater mLayoutInflater;
	private SgDisplayImageOptions mDisplayImageOptions;
	/**
	 * 1-based number of the page last requested; handleData steps it back when that request fails.
	 */
	private int mPageIndex;
	private GiftService mService;
	/**
	 * Null until the first successful page arrives; while null the adapter reports no rows.
	 */
	private GiftReceivedListModel mModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_received_list);
		mLayoutInflater = LayoutInflater.from(this);
		// Rounded corners of 3 dp, applied only to the thumbnails drawn by MyProductAdapter; the
		// single-product image in getView is displayed without these options.
		mDisplayImageOptions = new SgDisplayImageOptions();
		mDisplayImageOptions
				.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3)));

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mylistview);
		mList = mPullToRefreshListView.getRefreshableView();
		// BOTH enables the pull-down and the pull-up gestures, which OnRefreshListener2 routes to
		// the two callbacks below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadFirstPage();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadNextPage();
					}
				});
		mList.setAdapter(myAdapter);
		mList.setDivider(null);
		// The first load runs through post 200 ms after creation; until it completes the list
		// stays empty because mModel is null.
		post(new Runnable() {

			@Override
			public void run() {
				loadFirstPage();
			}
		}, 200);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("收到礼物");
		ImageView fanhui = (ImageView) findViewById(R.id.title_back);
		this.setTitleBack(fanhui);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull-to-refresh header takes the first position
				openGiftReceivedDetails(position-1);
			}
		});
		
	}

	/**
	 * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHold {
		public View mView;
		public TextView order_no;
		public View top_divider_line;
		public TextView state_text;
		public TextView time_text;
		public SimpleDraweeView image1;
		public TextView title_text;
		public TextView price_text;
		public TextView quantity_text;
		public TextView total_tv;
		SgHorizontalListView product_horizontal_listview;
	}

	private BaseAdapter myAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// The list only asks getItem for positions below this count, so getItem can use mModel
			// without a null check.
			return mModel == null ? 0 : mModel.getCount();
		}
		@Override
		public Object getItem(int position) {
			return mModel.getItem(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are recycled between both layouts, so each branch below sets the visibility of
			// every view it touches; otherwise a reused row could keep the other branch's views
			// shown.
			final GiftReceivedListItemModel model = (GiftReceivedListItemModel) getItem(position);
			ViewHold vh;
			if (convertView == null) {
				vh = new ViewHold();
				convertView = mLayoutInflater.inflate(
						R.layout.item_gift_received_list, null);
				vh.mView = convertView;
				vh.top_divider_line = convertView
						.findViewById(R.id.order_list_entity_item_divider_line_0);
				vh.order_no = (TextView) convertView
						.findViewById(R.id.order_list_entity_item_order_shop_tv);
				vh.product_horizontal_listview = (SgHorizontalListView) convertView
						.findViewById(R.id.product_horizontal_listview);
				vh.state_text = (TextView) convertView
						.findViewById(R.id.order_list_entity_item_order_status_tv);
				vh.time_text = (TextView) convertView
						.findViewById(R.id.order_list_entity_item_order_payment_tv);
				vh.image1 = (SimpleDraweeView) convertView
						.findViewById(R.id.order_list_entity_item_product_image);
				vh.title_text = (TextView) convertView
						.findViewById(R.id.order_list_entity_item_product_name);
				vh.price_text = (TextView) convertView
						.findViewById(R.id.order_list_entity_item_product_name2);
				vh.quantity_text = (TextView) convertView
						.findViewById(R.id.order_list_entity_item_product_name3);
				vh.total_tv = (TextView) convertView
						.findViewById(R.id.total_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			vh.order_no.setText(model.trackingNumber);
			vh.order_no.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.shop_icon_pop, 0, R.drawable.button_k, 0);
			vh.state_text.setText(model.stateText);
			vh.time_text.setText(model.addTime);
			vh.total_tv.setText(String.format("送礼人:%s", model.giverName));
			// A gift with exactly one manifest item shows its image, name, price and quantity
			// (quantity 2 renders "×2"). A gift with any other count, such as 3 items, hides those
			// views and shows a horizontal strip of thumbnails instead.
			if (model.manifestList.getCount() == 1) {
				vh.image1.setVisibility(View.VISIBLE);
				vh.title_text.setVisibility(View.VISIBLE);
				vh.quantity_text.setVisibility(View.VISIBLE);
				vh.price_text.setVisibility(View.VISIBLE);
				vh.product_horizontal_listview.setVisibility(View.GONE);
				GiftManifestItemModel manifestItemModel = model.manifestList
						.getItem(0);
				SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(manifestItemModel.productImage1), vh.image1);
				vh.title_text.setText(manifestItemModel.showName());
				vh.quantity_text.setText(String.format("×%d",
						manifestItemModel.quantity));
				vh.price_text.setText(String.format("￥%s", manifestItemModel.price));
			} else {
				vh.image1.setVisibility(View.GONE);
				vh.title_text.setVisibility(View.GONE);
				vh.quantity_text.setVisibility(View.GONE);
				vh.price_text.setVisibility(View.GONE);
				vh.product_horizontal_listview.setVisibility(View.VISIBLE);
				// A new adapter and listener are built on every bind, so a recycled strip always
				// shows and opens the gift now bound to this row.
				OnClickOpenOrderDetailActivityListener listener = new OnClickOpenOrderDetailActivityListener(
						model);
				vh.product_horizontal_listview
						.setAdapter(new MyProductAdapter(model));
				vh.product_horizontal_listview.setOnClickListener(listener);
				vh.product_horizontal_listview.setDividerWidth(DPIUtil
						.dip2px(10));
			}
			return convertView;
		}

	};

	/**
	 * Created during activity construction, so it runs handleData on the main thread's looper.
	 * Only what == 1 is handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			if (msg.what == 1) {
				handleData((SgModel) msg.obj);
			}
		}
	};

	/**
	 * The refresh indicator is stopped on every outcome. On a null or error result for page 2 or
	 * later, the index drops back; for example a failed page 3 returns it to 2, so the next
	 * pull-up asks for 3 again. Page 1 is never decremented. Error 1 opens login, other errors
	 * show the server's dsp text, and success replaces the list on page 1 or appends to it on
	 * later pages.
	 */
	private void handleData(SgModel model) {
		mPullToRefreshListView.onRefreshComplete();
		if ((model == null || model.error != 0) && mPageIndex > 1) {
			--mPageIndex;
		}
		if (model == null) {
			SgToastUtils.shortToast(this, "网络异常");
		} else if (model.error != 0) {
			if (model.error == 1) {
				goLogin();
			} else
				SgToastUtils.shortToast(this, model.dsp);
		} else {
			if (mPageIndex == 1) {
				mModel = (GiftReceivedListModel) model;
			} else {
				mModel.addList((GiftReceivedListModel) model);
			}
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds one row's gift so a click on its product strip opens that gift's details.
	 */
	private class OnClickOpenOrderDetailActivityListener implements
			View.OnClickListener {

		private GiftReceivedListItemModel mItemModel;

		public OnClickOpenOrderDetailActivityListener(
				GiftReceivedListItemModel model) {
			mItemModel = model;
		}
		@Override
		public void onClick(View v) {
			openGiftReceivedDetails(mItemModel);
		}
		
	}

	/**
	 * Supplies one thumbnail per manifest item of a single gift, reusing convertView and drawing
	 * each image with the rounded options.
	 */
	private class MyProductAdapter extends BaseAdapter {

		private GiftReceivedListItemModel mListItem;

		public MyProductAdapter(GiftReceivedListItemModel listItem) {
			mListItem = listItem;
		}
		@Override
		public int getCount() {
			return mListItem == null ? 0 : mListItem.manifestList.getCount();
		}
		@Override
		public Object getItem(int position) {
			return mListItem == null ? null
					: mListItem.manifestList.getItem(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_order_product_img, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.imageurl);
			SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mListItem.manifestList.getItem(position).productImage1), iv,
					mDisplayImageOptions, true);
			return convertView;
		}

	}

	private void loadFirstPage() {
		mPageIndex = 1;
		loadData();
	}

	/**
	 * With nothing loaded yet, a pull-up behaves like a pull-down and requests page 1 instead of
	 * incrementing.
	 */
	private void loadNextPage() {
		if (mModel == null) {
			loadFirstPage();
			return;
		}
		++mPageIndex;
		loadData();
	}

	/**
	 * The service is created once and reused. Token and page are added on each call, and both
	 * callbacks forward the model the same way; handleData then separates outcomes by null and
	 * error code.
	 */
	private void loadData() {
		if (mService == null) {
			mService = new GiftService();
		}
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("page", String.valueOf(mPageIndex));
		mService.receivedGiftList(new SgService.OnServiceListener() {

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
	 * pos is already the index into mModel, with the header offset removed by the caller.
	 */
	private void openGiftReceivedDetails(int pos) {
		Intent intent = new Intent(this, GiftReceivedDetailsActivity.class);
		intent.putExtra("tn", mModel.getItem(pos).trackingNumber);
		this.startActivityForResult(intent, 1008);
	}

	private void openGiftReceivedDetails(GiftReceivedListItemModel model) {
		Intent intent = new Intent(this, GiftReceivedDetailsActivity.class);
		intent.putExtra("tn", model.trackingNumber);
		this.startActivityForResult(intent, 1008);
	}

	/**
	 * Request 1005 is handled in onActivityResult: success reloads, anything else closes this
	 * screen.
	 */
	private void goLogin() { 
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("hasResult", 1);
		this.startActivityForResult(intent, 1005);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If login is not confirmed, a toast is shown and the activity finishes 300 ms later.
		if (requestCode == 1005) {
			if (resultCode == RESULT_OK) {
				loadFirstPage();
			} else {
				SgToastUtils.shortToast(this, "登录失败");
				post(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 300);
			}
		} 
		else if(1008 == requestCode){
			loadFirstPage();
			super.onActivityResult(requestCode, resultCode, data);
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
