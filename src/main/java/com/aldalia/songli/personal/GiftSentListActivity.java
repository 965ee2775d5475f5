/*
 * Shows the signed-in user's sent gift orders in a paged pull-to-refresh list. Pulling down
 * reloads page 1 and pulling up requests the next page. Each reply from GiftService goes to
 * mHandler as message 1, and handleData then replaces or extends mModel before redrawing
 * myAdapter. Each row shows one product in full, or a horizontal strip of thumbnails when the
 * order holds several. A tap opens GiftPresentDetailsActivity for that order number. Error code 1
 * sends the user to login, and a failed login closes the screen.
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
import com.aldalia.songli.model.gifts.GiftPresentListItemModel;
import com.aldalia.songli.model.gifts.GiftPresentListModel;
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

public class GiftSentListActivity extends SgActivity 
{
	private ListView mList;
	private LayoutInflater mLayoutInflater;
	private SgDisplayImageOptions mDisplayImageOptions;
	/**
	 * Pages loaded so far; it stays null until the first successful reply, and the adapter reports
	 * zero rows while it is null.
	 */
	private GiftPresentListModel mModel;
	private GiftService mService;
	/**
	 * The page being requested or last loaded, counted from 1; handleData reads it to choose
	 * between replacing and appending.
	 */
	private int mPageIndex;
	private PullToRefreshListView mPullToRefreshListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_sent_list);
		mLayoutInflater = LayoutInflater.from(this);
		mDisplayImageOptions = new SgDisplayImageOptions();
		// Rounded corners of 3 dp, used only by the thumbnails in MyProductAdapter; the
		// single-product image is drawn without these options.
		mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3)));
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mylistview);
	    mList = mPullToRefreshListView.getRefreshableView();
		// BOTH turns on pull-down and pull-up, which the listener below maps to a first-page
		// reload and a next-page load.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) 
			{
				loadFirstPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				loadNextPage();
			}
		});
		// myAdapter reads mModel at draw time, so setting it before any data exists just shows an
		// empty list.
		mList.setAdapter(myAdapter);
		mList.setDivider(null);
		// The first load goes through the base activity's post with a delay of 200 rather than
		// running inside onCreate.
		post(new Runnable() 
		{
			@Override
			public void run() 
			{
				loadFirstPage();
			}
		}, 200);
		TextView text = (TextView)findViewById(R.id.titleText);
		text.setText("送出礼物");
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The list position counts one leading row ahead of the data, so position 1 maps
				// to model index 0.
				openGiftPresentDetails(position-1);
			}
		});
	}
	
	/**
	 * Holds one order row's model so a click on its thumbnail strip opens that order's details.
	 */
	private class OnClickOpenOrderDetailActivityListener implements View.OnClickListener 
	{
		private GiftPresentListItemModel mItemModel;
		
		public OnClickOpenOrderDetailActivityListener(GiftPresentListItemModel itemModel)
		{
			this.mItemModel = itemModel;
		}
		
		@Override
		public void onClick(View v) 
		{				
			openGiftPresentDetails(mItemModel);
		}	
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHold 
	{
		public View mView;
		public View top_divider_line;
		public TextView order_no;
		public TextView state_text;
		public TextView time_text;
		public TextView title_text;
		public TextView price_text;
		public TextView quantity_text;
		public TextView total_tv;
		public SimpleDraweeView image1;
		SgHorizontalListView product_horizontal_listview;
	}
	
	/**
	 * Each row comes from mModel.getItem(position), and rows are rebuilt whenever handleData calls
	 * notifyDataSetChanged.
	 */
	private BaseAdapter myAdapter = new BaseAdapter()
	{

		// Feeds the horizontal thumbnail strip of a multi-product order, with one cell per
		// manifest entry.
		private class MyProductAdapter extends BaseAdapter
		{
			private GiftPresentListItemModel mListItem;
			
			public MyProductAdapter(GiftPresentListItemModel listItem)
			{
				this.mListItem = listItem;
			}
			@Override
			public int getCount() 
			{
				// A null order gives an empty strip.
				return this.mListItem == null?0:this.mListItem.manifestList.getCount();
			}

			@Override
			public Object getItem(int position)
			{
				return this.mListItem==null?null:this.mListItem.manifestList.getItem(position);
			}

			@Override
			public long getItemId(int position) 
			{
				return  position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				if(convertView == null)
				{
					convertView = mLayoutInflater.inflate(R.layout.item_order_product_img, null);
				}
				ImageView iv = (ImageView)convertView.findViewById(R.id.imageurl);
				// Every cell shows productImage1 of its manifest entry, turned into an absolute
				// path and drawn with the rounded options.
				SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(this.mListItem.manifestList.getItem(position).productImage1), iv, mDisplayImageOptions, true);
				return convertView;
			}
		}
		
		@Override
		public int getCount() 
		{
			return mModel == null?0:mModel.getCount();
		}

		@Override
		public Object getItem(int position) 
		{
			// There is no null check here; the list only asks for rows when getCount is non-zero,
			// and that requires mModel to be set.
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
			GiftPresentListItemModel item = (GiftPresentListItemModel)getItem(position);
			ViewHold vh;
			// A new row is inflated and its views are cached once; a recycled row reuses the
			// ViewHold in its tag.
			if(convertView == null)
			{
				vh = new ViewHold();
				convertView = mLayoutInflater.inflate(R.layout.item_gift_sent_list, null);
				vh.mView = convertView;
				vh.top_divider_line = convertView.findViewById(R.id.order_list_entity_item_divider_line_0);
				vh.order_no = (TextView) convertView.findViewById(R.id.order_list_entity_item_order_shop_tv);
				vh.product_horizontal_listview = (SgHorizontalListView) convertView.findViewById(R.id.product_horizontal_listview);
				vh.state_text = (TextView) convertView.findViewById(R.id.order_list_entity_item_order_status_tv);
				vh.time_text = (TextView) convertView.findViewById(R.id.order_list_entity_item_order_payment_tv);
				vh.image1 = (SimpleDraweeView) convertView.findViewById(R.id.order_list_entity_item_product_image);
				vh.title_text = (TextView) convertView.findViewById(R.id.order_list_entity_item_product_name);
				vh.price_text = (TextView) convertView.findViewById(R.id.order_list_entity_item_product_name2);
				vh.quantity_text = (TextView) convertView.findViewById(R.id.order_list_entity_item_product_name3);
				vh.total_tv = (TextView) convertView.findViewById(R.id.total_tv);
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHold)convertView.getTag();
			}
			vh.order_no.setText(item.orderNo);
			vh.order_no.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.shop_icon_pop, 0, R.drawable.button_k, 0);
			vh.state_text.setText(item.orderStateText);
			vh.time_text.setText(item.addTime);
			
			// Builds the line single amount × recipient count = total from the three server
			// strings, with no arithmetic done on the client.
			vh.total_tv.setText(String.format("合计:￥%s × %s =￥%s", 
					item.giftSingleAmount,
					item.recipientCount,
					item.giftTotalAmount));
			// With exactly one manifest entry the row shows image, name, price and quantity; with
			// any other count it shows the thumbnail strip. Every visibility is set in both
			// branches because a recycled row may have been drawn in the other layout.
			if(item.manifestList.getCount() == 1)
			{
				// A recycled row may still be in the multi-product layout
				vh.image1.setVisibility(View.VISIBLE);
				vh.title_text.setVisibility(View.VISIBLE);
				vh.quantity_text.setVisibility(View.VISIBLE);
				vh.price_text.setVisibility(View.VISIBLE);
				vh.product_horizontal_listview.setVisibility(View.GONE);
				GiftManifestItemModel manifest_item = item.manifestList.getItem(0);
				SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(manifest_item.productImage1), vh.image1);
				vh.title_text.setText(manifest_item.showName());
				vh.quantity_text.setText(String.format("×%d", manifest_item.quantity));
				vh.price_text.setText(String.format("￥%s", manifest_item.price));
			}
			else
			{
				// The strip can take its own clicks, so it gets a listener that opens this order's
				// details.
				OnClickOpenOrderDetailActivityListener listener = new OnClickOpenOrderDetailActivityListener(item);
				vh.image1.setVisibility(View.GONE);
				vh.title_text.setVisibility(View.GONE);
				vh.quantity_text.setVisibility(View.GONE);
				vh.price_text.setVisibility(View.GONE);
				vh.product_horizontal_listview.setVisibility(View.VISIBLE);
				// A fresh MyProductAdapter is created on each bind, so a recycled strip never
				// shows the previous order's items.
				vh.product_horizontal_listview.setAdapter(new MyProductAdapter(item));
				vh.product_horizontal_listview.setOnClickListener(listener);
				vh.product_horizontal_listview.setDividerWidth(DPIUtil.dip2px(10));
			}
			return convertView;
		}
	};
	
	/**
	 * Runs handleData on the main thread, whichever thread the service callbacks arrive on.
	 */
	private Handler mHandler = new Handler()
	{
		
		@Override
		public void dispatchMessage(Message msg)
		{
			if(msg.what == 1 )
			{
				handleData((SgModel)msg.obj);
			}
		}
	};
	
	/**
	 * Ends the refresh spinner first so it stops on every outcome, then branches on null, error or
	 * success.
	 */
	private void handleData(SgModel model)
	{
		mPullToRefreshListView.onRefreshComplete();
		// A failed load of page 2 or later steps the index back. For example, a failed pull-up
		// from page 2 to 3 leaves mPageIndex at 2, so the next pull-up asks for page 3 again.
		if((model == null || model.error != 0) && mPageIndex > 1)
		{
			mPageIndex --;
		}
		if(model == null)
		{
			SgToastUtils.shortToast(this, "网络异常");
		}
		else if(model.error != 0)
		{
			// Error 1 opens login; any other error code shows the server's message.
			if(model.error == 1)
			{
				goLogin();
			}
			else
			{
				SgToastUtils.shortToast(this, model.dsp);
			}
		}
		else 
		{
			// Page 1 replaces the whole model, as after a pull-down, and later pages are appended
			// with addList.
			if(mPageIndex == 1)
			{
				mModel = (GiftPresentListModel)model;
			}
			else
			{
				mModel.addList((GiftPresentListModel)model);
			}
			myAdapter.notifyDataSetChanged();
		}
	}	
	
	private void loadFirstPage()
	{
		mPageIndex = 1;
		loadData();
	}
	
	private void loadNextPage()
	{
		// Without a first page there is nothing to append to, so a pull-up starts over from page
		// 1.
		if(mModel == null)
		{
			loadFirstPage();
			return;
		}
		mPageIndex ++;
		loadData();
	}
	
	private void loadData()
	{
		if(mService == null)
		{
			mService = new GiftService();
		}
		// Each request sends the current login token and the page number; the same GiftService
		// instance is reused for every request.
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("page", String.valueOf(mPageIndex));
		// Success and failure both post message 1, so handleData handles every outcome, including
		// a null model.
		mService.giftPresentList(new SgService.OnServiceListener() 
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
	
	/**
	 * Takes a model index, which the item-click handler has already shifted by one.
	 */
	protected void openGiftPresentDetails(int index) 
	{
		Intent intent = new Intent(this, GiftPresentDetailsActivity.class);
		intent.putExtra("orderNo", mModel.getItem(index).orderNo);
		startActivity(intent);
	}
	
	protected void openGiftPresentDetails(GiftPresentListItemModel itemModel) 
	{
		Intent intent = new Intent(this, GiftPresentDetailsActivity.class);
		intent.putExtra("orderNo", itemModel.orderNo);
		startActivity(intent);
	}

	private void goLogin()
	{
		Intent intent = new Intent(this,
				LoginActivity.class);
		intent.putExtra("hasResult", 1);
		// Request code 1005 is matched in onActivityResult.
		startActivityForResult(intent,
				1005);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A successful login reloads from page 1. Any other result shows a toast and closes the
		// list after a delay of 300, since the list cannot load without a login.
		if(requestCode == 1005)
		{
			if(resultCode == RESULT_OK)
			{
				loadFirstPage();
			}
			else
			{
				SgToastUtils.shortToast(this, "登录失败");
				post(new Runnable() 
				{
					@Override
					public void run() 
					{
						finish();
					}
				}, 300);
			}
		}
		else 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
