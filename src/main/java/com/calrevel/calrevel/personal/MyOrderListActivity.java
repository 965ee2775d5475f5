/*
 * Shows the signed-in user's order list. onCreate reads the intent extras into orderType and
 * title, sets up the title bar and list views, attaches MyAdapter and calls loadOrderList.
 * loadOrderList asks SgOrderListService for the first page of orders. Both service callbacks pass
 * the result model to mOrderListHandler, which shows a toast on error or stores the
 * SgOrderListModel and refreshes the adapter. MyAdapter builds one row per order and reads
 * mOrderListModel, which only the handler writes. Tapping a product area opens
 * MyOrderDetailActivity for that order number.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgHorizontalListView;
import com.ralvovia.sgframelibrary.frame.SgLoadingView2;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgOrderListItemModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgOrderListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderListService;

public class MyOrderListActivity extends SgActivity
{
	/**
	 * Set by readIntentParams. onCreate compares it against the type constants several times, so
	 * it has to be filled before any of those checks run.
	 */
	private String orderType; // 订单类型
	private SgOrderListService mOrderListService;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private MyAdapter mAdapter;
	private LayoutInflater mLayoutInflater;
	private SgDisplayImageOptions mDisplayImageOptions;
	/**
	 * Latest successful list result. It is null until the first success, and MyAdapter reports
	 * zero rows while it is null.
	 */
	private SgOrderListModel mOrderListModel;
	private boolean otherOrder;
	private long startTime;
	private LinearLayout loadMoreFooter; // 装状态、显示加载更多的容器
	private SgLoadingView2 loadingView;
	private TextView emptyView;
	private EditText searchEditText; // 搜索框
	private String title; // 标题文字
	
	/**
	 * Passes only orderNo to the detail screen and starts it for a result with request code 1065.
	 */
	private void openOrderDetailActivity(SgOrderListItemModel orderListItem)
	{
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		intent.putExtra("orderNo", orderListItem.orderNo);
		startActivityForResultNoException(intent, 1065);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		mLayoutInflater = LayoutInflater.from(this);
		mDisplayImageOptions = new SgDisplayImageOptions();
		mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0F)));
		
		startTime = System.currentTimeMillis();
		// Must run before the title text is set and before any orderType comparison, because both
		// read fields this call assigns.
		readIntentParams();
		TextView titleView = (TextView)findViewById(R.id.titleText);
		titleView.setText(title);
		// Only the all-orders and cancelled types get the side padding and trailing arrow drawable
		// on the title.
		if (orderType.equals("newUserAllOrderList") || orderType.equals("canceledOrderList"))
		{
			titleView.setPadding(DPIUtil.dip2px(10.0F), DPIUtil.dip2px(5.0F), DPIUtil.dip2px(10.0F), DPIUtil.dip2px(5.0F));
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_order_list_title_arrow, 0);
			titleView.setCompoundDrawablePadding(DPIUtil.dip2px(5.0F));
			titleView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
				}
			});
		}
		setTitleBack((ImageView)findViewById(R.id.title_back));
		
		refreshListView = ((PullToRefreshListView)findViewById(R.id.listview_real_order));
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});
		searchEditText = (EditText)findViewById(R.id.et_search);
		loadMoreFooter = (LinearLayout)SgUtil.getView(R.layout.order_list_load_more_footerview, null);
		loadingView = (SgLoadingView2)findViewById(R.id.ldvRealOrder);
		emptyView = (TextView)findViewById(R.id.emptyView);
		// For the all-orders type, the title_new_tip image is shown as a search icon. It is
		// stretched to full height and padded only when its layout params are RelativeLayout
		// params.
		if (orderType.equals("newUserAllOrderList"))
		{
			ImageView iv = (ImageView)findViewById(R.id.title_new_tip);
			iv.setImageResource(R.drawable.app_order_list_icon_search);
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			if (lp != null)
			{
				if (lp instanceof RelativeLayout.LayoutParams)
				{
					lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
					iv.setLayoutParams(lp);
					iv.setPadding(DPIUtil.dip2px(15.0F), 0, DPIUtil.dip2px(15.0F), 0);
				}
			}
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
				}
			});
		}
		Intent data = this.getIntent();
		String from = data.getStringExtra("from");
		// A missing "from" extra becomes an empty string, so the equals check below cannot be
		// called on null.
		from = from == null ? "" : from;
		otherOrder = data.getBooleanExtra("isOtherOrder", false);
		if (from.equals("pay"))
		{
			post(new Runnable()
			{
				
				@Override
				public void run()
				{
				}
			});
		}
		// The adapter is attached before loadOrderList, so the handler's notifyDataSetChanged
		// always has a list to refresh.
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		loadOrderList();
		if (orderType.equals("newUserAllOrderList"))
		{
			
		}

	}
	
	/**
	 * Makes the full-screen loading view appear only on the first call to loadOrderList; later
	 * calls skip it.
	 */
	private boolean firstLoad = true;
	
	/**
	 * 加载订单列表
	 */
	private void loadOrderList()
	{
		// Hides any earlier empty state before a new request starts.
		emptyView.setVisibility(View.GONE);
		if (firstLoad)
		{
			loadingView.showLoading();
			firstLoad = false;
		}
		
		// The service object is created once and reused on later calls, with its parameters added
		// again each time.
		if (mOrderListService == null)
		{
			mOrderListService = new SgOrderListService();
		}
		// Every request asks for page 1 with pageSize 20, iState 0, and empty s, sTime and eTime.
		// Only the login token changes between calls.
		mOrderListService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderListService.addParam("s", "");
		mOrderListService.addParam("sTime", "");
		mOrderListService.addParam("eTime", "");
		mOrderListService.addParam("page", String.valueOf(1));
		mOrderListService.addParam("pageSize", String.valueOf(20));
		mOrderListService.addParam("iState", String.valueOf(0));
		mOrderListService.loadList(new SgService.OnServiceListener()
		{
			
			@Override
			public void success(SgModel model)
			{
				
				// The callbacks hand the model to the handler instead of touching views directly.
				// The handler does not read what (1 for success, 2 for failure); it branches only
				// on the model's contents.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mOrderListHandler.sendMessage(msg);
			}
			
			@Override
			public void failure(SgModel model)
			{
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mOrderListHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 读取传过来的参数
	 */
	private void readIntentParams()
	{
		// The all-orders string is the default title. An incoming "title" extra replaces it only
		// for the non-all-orders types.
		title = getString(R.string.personel_all_order);
		Intent data = this.getIntent();
		if (data != null)
		{
			orderType = "newUserAllOrderList";
			// Without a functionId extra, orderType stays "newUserAllOrderList". Any unrecognised
			// value also maps back to that type.
			if (data.hasExtra("functionId"))
			{
				String functionId = data.getStringExtra("functionId");
				if (functionId.equals("daifukuan"))
				{
					orderType = "wait4Payment";
				}
				else if (functionId.equals("daishouhuo"))
				{
					orderType = "wait4Delivery";
				}
				else if (functionId.equals("daipingjia"))
				{
					orderType = "wait4Evaluate";
				}
				else if (functionId.equals("yiquxiao"))
				{
					orderType = "canceledOrderList";
				}
				else
				{
					orderType = "newUserAllOrderList";
				}
			}
			if (data.hasExtra("title"))
			{
				// The all-orders type keeps the default title even when the caller supplies one.
				if (!orderType.equals("newUserAllOrderList"))
				{
					title = data.getStringExtra("title");
				}
			}
		}
	}
	
	/**
	 * Splits the text at the first full-width colon "：". For "Total： 12.00" (pos 5), indices 0–5
	 * ("Total：") get colour #686868 at 14dp, and indices 7–11 ("12.00") get #252525 at 16dp. The
	 * character at pos+1, here the space, gets neither span. Null or empty input returns an empty
	 * spannable.
	 */
	static Spannable formatPriceShow(String totalPriceText)
	{
		if (TextUtils.isEmpty(totalPriceText))
		{
			return new SpannableString("");
		}
		int pos = totalPriceText.indexOf("：");
		SpannableString retSpannableString = new SpannableString(totalPriceText);
		ForegroundColorSpan nameForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#686868"));
		retSpannableString.setSpan(nameForegroundColorSpan, 0, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#252525"));
		retSpannableString.setSpan(nameForegroundColorSpan, pos + 2, totalPriceText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan areaSizeSpan = new AbsoluteSizeSpan(14, true);
		retSpannableString.setSpan(areaSizeSpan, 0, pos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		areaSizeSpan = new AbsoluteSizeSpan(16, true);
		retSpannableString.setSpan(areaSizeSpan, pos + 2, totalPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return retSpannableString;
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. The
	 * activity is constructed on the main thread, so handleMessage runs there and can update
	 * views.
	 */
	private Handler mOrderListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SgModel model = (SgModel)msg.obj;
			loadingView.hideLoading();
			// A null model is reported as a network error. The loading view is hidden for every
			// result.
			if (model == null)
			{
				SgToast.makeText(MyOrderListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			}
			else if (model.error == 1)
			{
				SgToast.makeText(MyOrderListActivity.this, "未登录", Toast.LENGTH_SHORT).show();
			}
			else if (model.error != 0)
			{
				SgToast.makeText(MyOrderListActivity.this, model.dsp, Toast.LENGTH_SHORT).show();
			}
			else
			{
				loadingView.hideLoading();
				// The cast is only reached when error is 0, which is taken as the result being an
				// SgOrderListModel.
				mOrderListModel = (SgOrderListModel)msg.obj;
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Draws one row per order in mOrderListModel, using HoldView to cache each row's child views.
	 */
	private class MyAdapter extends BaseAdapter
	{
		
		@Override
		public int getCount()
		{
			return mOrderListModel == null ? 0 : mOrderListModel.getCount();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mOrderListModel == null ? null : mOrderListModel.getItem(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HoldView hv = null;
			// New rows are inflated once, and their child lookups are stored in the view tag.
			// Recycled rows reuse that cached HoldView.
			if (convertView == null)
			{
				hv = new HoldView();
				hv.mView = mLayoutInflater.inflate(R.layout.item_my_order_list_entity, null);
				hv.mStoreName = (TextView)hv.mView.findViewById(R.id.order_list_entity_item_order_shop_tv);
				hv.mOrderStatus = (TextView)hv.mView.findViewById(R.id.order_list_entity_item_order_status_tv);
				hv.mLayoutDelete = (RelativeLayout)hv.mView.findViewById(R.id.order_list_entity_item_delete_order_rl);
				hv.mButtonDelete = (Button)hv.mView.findViewById(R.id.order_list_entity_item_delete_btn);
				hv.mLayoutLogistics = (RelativeLayout)hv.mView
						.findViewById(R.id.order_list_entity_item_order_logistics_rl);
				hv.mLayoutProduct = (RelativeLayout)hv.mView.findViewById(R.id.order_list_entity_item_order_product_rl);
				hv.mProductListView = (SgHorizontalListView)hv.mView.findViewById(R.id.product_horizontal_listview);
				hv.mProductImage = (ImageView)hv.mView.findViewById(R.id.order_list_entity_item_product_image);
				hv.mProductName = (TextView)hv.mView.findViewById(R.id.order_list_entity_item_product_name);
				hv.mProductName2 = (TextView)hv.mView.findViewById(R.id.order_list_entity_item_product_name2);
				hv.mProductName3 = (TextView)hv.mView.findViewById(R.id.order_list_entity_item_product_name3);
				hv.mFinishSinget = (ImageView)hv.mView.findViewById(R.id.order_list_entity_item_finish_singet_iv);
				hv.mLayoutPaymentInfo = (LinearLayout)hv.mView
						.findViewById(R.id.order_list_entity_item_order_paymentInfo_rl);
				hv.mOrderPayment = (TextView)hv.mView.findViewById(R.id.order_list_entity_item_order_payment_tv);
				hv.mButtonPay = (Button)hv.mView.findViewById(R.id.order_list_entity_item_order_pay_btn);
				hv.mButtonPay2 = (Button)hv.mView.findViewById(R.id.order_list_entity_item_order_pay_btn_2);
				convertView = hv.mView;
				convertView.setTag(hv);
			}
			else
			{
				hv = (HoldView)convertView.getTag();
			}
			// Every field is set again on each bind, because a recycled row still holds the
			// previous order's text, visibility and listeners.
			hv.mStoreName.setText(mOrderListModel.getItem(position).storeName);
			hv.mStoreName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_icon_pop, 0, R.drawable.button_k, 0);
			hv.mOrderStatus.setText(mOrderListModel.getItem(position).orderStateText);
			
			// A new listener is built for each bind, so a recycled row opens the order it
			// currently shows rather than the one it was first built for.
			OnClickOpenOrderDetailActivityListener onClickOpenOrderDetailActivityListener = new OnClickOpenOrderDetailActivityListener(
					mOrderListModel.getItem(position));
			// Orders with more than one manifest entry hide the single-product views and show a
			// horizontal strip with one image per entry. Clicks on the row's product layout are
			// cleared so only the strip opens the detail screen.
			if (mOrderListModel.getItem(position).getManifestCount() > 1)
			{
				hv.mLayoutProduct.setOnClickListener(null);
				hv.mProductImage.setVisibility(View.GONE);
				hv.mProductName.setVisibility(View.GONE);
				hv.mProductName2.setVisibility(View.GONE);
				hv.mProductName3.setVisibility(View.GONE);
				hv.mProductListView.setVisibility(View.VISIBLE);
				hv.mProductListView.setAdapter(new MyProductAdapter(mOrderListModel.getItem(position)));
				hv.mProductListView.setOnClickListener(onClickOpenOrderDetailActivityListener);
				hv.mProductListView.setDividerWidth(DPIUtil.dip2px(10.0F));
			}
			else
			{
				// With zero or one manifest entry, the whole product layout is the click target,
				// and the image and name come from manifest entry 0.
				hv.mLayoutProduct.setOnClickListener(onClickOpenOrderDetailActivityListener);
				hv.mProductListView.setVisibility(View.GONE);
				hv.mProductImage.setVisibility(View.VISIBLE);
				hv.mProductName.setVisibility(View.VISIBLE);
				hv.mProductName2.setVisibility(View.GONE);
				hv.mProductName3.setVisibility(View.GONE);
				SgImageUtils.displayImage(mOrderListModel.getItem(position).getManifest(0).getProductImage1(),
						hv.mProductImage, mDisplayImageOptions, true);
				hv.mProductName.setText(mOrderListModel.getItem(position).getManifest(0).getShowName());
			}
			// payMoney is inserted into the payment string resource. The formatted text is then
			// styled by formatPriceShow around its full-width colon.
			Object[] datas = new Object[] { mOrderListModel.getItem(position).payMoney };
			hv.mOrderPayment.setText(formatPriceShow(getString(R.string.my_order_list_entity_item_payment, datas)));
			return convertView;
		}
		
		/**
		 * Holds child views looked up once per inflated order row so later binds skip
		 * findViewById.
		 */
		public class HoldView
		{
			public View mView;
			public TextView mStoreName;
			public TextView mOrderStatus;
			public RelativeLayout mLayoutDelete;
			public Button mButtonDelete;
			public RelativeLayout mLayoutLogistics;
			public RelativeLayout mLayoutProduct;
			public ImageView mProductImage;
			public TextView mProductName;
			public TextView mProductName2;
			public TextView mProductName3;
			public ImageView mFinishSinget;
			public LinearLayout mLayoutPaymentInfo;
			public TextView mOrderPayment;
			public Button mButtonPay;
			public Button mButtonPay2;
			public SgHorizontalListView mProductListView;
			
		}
	}
	
	/**
	 * Holds the order it was created with and opens that order's detail screen when any view it is
	 * attached to is clicked.
	 */
	private class OnClickOpenOrderDetailActivityListener implements View.OnClickListener
	{
		private SgOrderListItemModel mOrderListItem;
		
		public OnClickOpenOrderDetailActivityListener(SgOrderListItemModel orderListItem)
		{
			mOrderListItem = orderListItem;
		}
		
		@Override
		public void onClick(View v)
		{
			openOrderDetailActivity(mOrderListItem);
		}
	}
	
	/**
	 * Feeds one order's horizontal product strip. It has one position per manifest entry, and a
	 * null order gives zero positions.
	 */
	private class MyProductAdapter extends BaseAdapter
	{
		private SgOrderListItemModel mOrderListItem;
		
		public MyProductAdapter(SgOrderListItemModel orderListItem)
		{
			mOrderListItem = orderListItem;
		}
		
		@Override
		public int getCount()
		{
			return mOrderListItem == null ? 0 : mOrderListItem.getManifestCount();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mOrderListItem == null ? null : mOrderListItem.getManifest(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new view only when there is none to recycle, but looks up the image view
			// on every bind.
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_order_product_img, null);
			}
			ImageView iv = (ImageView)convertView.findViewById(R.id.imageurl);
			// Each bind reloads the image for this position's manifest entry with the shared
			// rounded-corner display options.
			SgImageUtils.displayImage(mOrderListItem.getManifest(position).getProductImage1(), iv, mDisplayImageOptions,
					true);
			
			return convertView;
		}
		
	}
	
}
