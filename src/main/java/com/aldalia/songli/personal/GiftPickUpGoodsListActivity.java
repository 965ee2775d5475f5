/*
 * Lists the user's gift pick-up orders page by page in a pull-to-refresh list. Pulling down
 * reloads page 1, pulling up requests the next page, and page 1 is also requested shortly after
 * creation. Each request posts code 1 to mHandler. handleData then replaces the model on page 1,
 * appends on later pages, steps the page counter back on failure, and opens login on error 1.
 * myAdapter shows each order either as a single product with its details or as a horizontal strip
 * of product images. Tapping a row or a strip opens GiftPickUpGoodsDetailsActivity for that order
 * number.
 */
package com.aldalia.songli.personal;

import android.app.Activity;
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
import com.aldalia.songli.model.gifts.GiftPickUpGoodsListItemModel;
import com.aldalia.songli.model.gifts.GiftPickUpGoodsListModel;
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

public class GiftPickUpGoodsListActivity extends SgActivity {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mList;
	private LayoutInflater mLayoutInflater;
	private GiftPickUpGoodsListModel mModel;
	private GiftService mService;
	/**
	 * The 1-based page of the latest request. loadFirstPage sets it to 1, loadNextPage increments
	 * it, loadData sends it, and handleData uses it to choose between replacing and appending.
	 */
	private int mPageIndex;
	/**
	 * Rounded-corner image options with a 3 dp radius, used only by MyProductAdapter for strip
	 * thumbnails.
	 */
	private SgDisplayImageOptions mDisplayImageOptions;
	private BaseAdapter myAdapter = new BaseAdapter(){

		@Override
		public int getCount() {
			// Before the first successful load the list reports zero rows.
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
			GiftPickUpGoodsListItemModel model =  (GiftPickUpGoodsListItemModel) this.getItem(position);
			ViewHold vh;
			// A new row has its views looked up once and cached in a ViewHold tag. A recycled row
			// reuses the cached references.
			if (convertView == null) {
				vh = new ViewHold();
				convertView = mLayoutInflater.inflate(R.layout.item_gift_pickup_goods_list, null);
				vh.mView = convertView;
				vh.top_divider_line = convertView.findViewById(R.id.order_list_entity_item_divider_line_0);
				vh.order_no = (TextView)convertView.findViewById(R.id.order_list_entity_item_order_shop_tv);
				vh.product_horizontal_listview = (SgHorizontalListView) convertView.findViewById(R.id.product_horizontal_listview);
				vh.state_text = (TextView)convertView.findViewById(R.id.order_list_entity_item_order_status_tv);
				vh.time_text = (TextView)convertView.findViewById(R.id.order_list_entity_item_order_payment_tv);
				vh.image1 = (SimpleDraweeView)convertView.findViewById(R.id.order_list_entity_item_product_image);
				vh.title_text = (TextView)convertView.findViewById(R.id.order_list_entity_item_product_name);
				vh.price_text = (TextView)convertView.findViewById(R.id.order_list_entity_item_product_name2);
				vh.quantity_text = (TextView)convertView.findViewById(R.id.order_list_entity_item_product_name3);
				vh.total_tv = (TextView)convertView.findViewById(R.id.total_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}
			vh.order_no.setText(model.orderNo);
			vh.order_no.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_icon_pop, 0, R.drawable.button_k, 0);
			vh.state_text.setText(model.stateText);
			vh.time_text.setText(model.addTime);
			// The layout is chosen by manifest size. Exactly one item shows the image, title,
			// price and quantity inline. Zero or two or more items use the strip, so an order with
			// 3 items shows 3 thumbnails and an empty manifest shows an empty strip.
			if(model.manifestList.getCount() == 1){
				// a recycled row may still be in the multi-product layout
				vh.image1.setVisibility(View.VISIBLE);
				vh.title_text.setVisibility(View.VISIBLE);
				vh.quantity_text.setVisibility(View.VISIBLE);
				vh.price_text.setVisibility(View.VISIBLE);
				vh.product_horizontal_listview.setVisibility(View.GONE);
				GiftManifestItemModel manifestItemModel = model.manifestList.getItem(0);
				SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(manifestItemModel.productImage1), vh.image1);
				vh.title_text.setText(manifestItemModel.showName());
				vh.quantity_text.setText(String.format("×%d", manifestItemModel.quantity));
				vh.price_text.setText(String.format("￥%s",manifestItemModel.price));
			}
			else{
				vh.image1.setVisibility(View.GONE);
				vh.title_text.setVisibility(View.GONE);
				vh.quantity_text.setVisibility(View.GONE);
				vh.price_text.setVisibility(View.GONE);
				vh.product_horizontal_listview.setVisibility(View.VISIBLE);
				// A fresh adapter and listener are created on every bind because recycled rows are
				// rebound to different orders. The listener captures this order so a strip tap
				// opens the right details.
				OnClickOpenOrderDetailActivityListener listener = new OnClickOpenOrderDetailActivityListener(model);
				vh.product_horizontal_listview.setAdapter(new MyProductAdapter(model));
				vh.product_horizontal_listview.setOnClickListener(listener);
				vh.product_horizontal_listview.setDividerWidth(DPIUtil.dip2px(10.0f));
			}
			return convertView;
		}
	};
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			// Only code 1 is handled. Other messages are dropped without calling the default
			// dispatch.
			if(msg.what == 1){
				handleData((SgModel)msg.obj);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_pickup_goods_list);
		mLayoutInflater = LayoutInflater.from(this);
		mDisplayImageOptions = new SgDisplayImageOptions();
		mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0f)));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mylistview);
		mList = mPullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down for a reload and pull-up for the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				loadFirstPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				loadNextPage();
			}
		});
		mList.setAdapter(myAdapter);
		mList.setDivider(null);

		// The first load is deferred through post with a 200 delay instead of running inside
		// onCreate.
		post(new Runnable() {
			public void run() {
				loadFirstPage();
			}
		}, 200);

		((TextView)findViewById(R.id.titleText)).setText("提货列表");
		ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
		this.setTitleBack(title_back);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted down by one before indexing the model, so ListView
				// position 1 maps to model item 0.
				openGiftPickUpGoodsDetails(position - 1);
			}});
	}
	
	private  class ViewHold {
		public View mView;
		public View top_divider_line;
		public TextView order_no ;
		public TextView state_text;
		SgHorizontalListView product_horizontal_listview;
		public SimpleDraweeView image1;
		public TextView title_text;
		public TextView price_text;
		public TextView quantity_text;
		public TextView time_text;
		public TextView total_tv;
	}
	
	private void handleData(SgModel model) {
		// The refresh indicator is stopped before any branch, so it ends on success and on failure
		// alike.
		mPullToRefreshListView.onRefreshComplete();
		// A failed page beyond the first rolls the counter back. For example, if page 3 fails,
		// mPageIndex returns to 2 and the next pull-up asks for page 3 again. A failed page 1
		// keeps the counter at 1.
		if ((model == null || model.error != 0) && mPageIndex > 1) {
			mPageIndex--;
		}
		if (model == null) {
			SgToastUtils.shortToast(this, "网络异常");
		} else if (model.error != 0) {
			// Error 1 sends the user to login instead of showing a toast. onActivityResult decides
			// what happens afterwards.
			if (model.error == 1) {// 未登录
				goLogin();
			} else {
				SgToastUtils.shortToast(this, model.dsp);
			}
		} else {
			// Page 1 replaces the whole model, which also discards earlier pages on a pull-down.
			// Any later page is appended to the existing model with addList.
			if (mPageIndex == 1) {
				mModel = (GiftPickUpGoodsListModel) model;
			} else {
				mModel.addList((GiftPickUpGoodsListModel) model);
			}
			myAdapter.notifyDataSetChanged();
		}
	}

	private void loadFirstPage() {
		mPageIndex = 1;
		loadData();
	}

	private void loadNextPage() {
		// If no page has loaded yet, a pull-up loads page 1 instead of incrementing from an empty
		// model.
		if (mModel == null) {
			loadFirstPage();
			return;
		}
		mPageIndex++;
		loadData();
	}

	private void loadData() {
		if (mService == null) {
			mService = new GiftService();
		}

		mService.addParam("token", LoginUserBase.getInstance().getToken());
		// The page number is read from mPageIndex when the request is built, so callers must set
		// it before calling loadData.
		mService.addParam("page", String.valueOf(mPageIndex));

		mService.loadPickUpGoodsList(new SgService.OnServiceListener() {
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
	
	private void openGiftPickUpGoodsDetails(int pos){
		Intent intent = new Intent(this, GiftPickUpGoodsDetailsActivity.class);
		intent.putExtra("orderNo", mModel.getItem(pos).orderNo);
		startActivity(intent);
	}
	
	/**
	 * This overload is used by strip clicks, which hold the order model directly instead of a list
	 * position.
	 */
	private void openGiftPickUpGoodsDetails(GiftPickUpGoodsListItemModel model){
		Intent intent = new Intent(this, GiftPickUpGoodsDetailsActivity.class);
		intent.putExtra("orderNo", model.orderNo);
		startActivity(intent);
	}
	
	private void goLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("hasResult", 1);
		// Request code 1005 is matched in onActivityResult, and the "hasResult" extra of 1 is
		// passed to the login screen.
		this.startActivityForResult(intent, 1005);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1005) {
			// A successful login reloads from page 1. Any other result shows a toast and then
			// finishes this screen after a 300 delay.
			if (resultCode == Activity.RESULT_OK) {
				loadFirstPage();
			} else {
				SgToastUtils.shortToast(this, "登录失败");
				post(new Runnable() {
					public void run() {
						GiftPickUpGoodsListActivity.this.finish();
					}
				}, 300);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private class OnClickOpenOrderDetailActivityListener implements View.OnClickListener{
		private GiftPickUpGoodsListItemModel mItemModel;
		public OnClickOpenOrderDetailActivityListener(GiftPickUpGoodsListItemModel model){
			mItemModel = model;
		}

		@Override
		public void onClick(View v) {
			openGiftPickUpGoodsDetails(mItemModel);
		}

	}
	
	/**
	 * Feeds a single order's horizontal strip with one thumbnail per manifest item. A null order
	 * yields zero items.
	 */
	private class MyProductAdapter extends BaseAdapter {
		private GiftPickUpGoodsListItemModel mListItem;

		public MyProductAdapter(GiftPickUpGoodsListItemModel listItem){
			mListItem = listItem;
		}

		@Override
		public int getCount() {
			return mListItem == null ? 0 : mListItem.manifestList.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mListItem == null ? null : mListItem.manifestList.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled view keeps its layout, and only its image is reloaded for the new
				// position.
				convertView = mLayoutInflater.inflate(R.layout.item_order_product_img, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.imageurl);
			SgImageUtils.displayImage(
					SgServiceConfig.convertPathToAbsolute(mListItem.manifestList.getItem(position).productImage1), iv, mDisplayImageOptions, true);
			return convertView;
		}
	}
}
