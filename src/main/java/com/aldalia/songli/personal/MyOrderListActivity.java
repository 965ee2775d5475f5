/*
 * Shows the user's orders as a list of rows. onCreate reads the intent into orderListType and
 * title and decorates the title bar for some types. It then attaches MyAdapter and calls
 * loadOrderList, which requests the first page of 20 orders. Replies go through mOrderListHandler,
 * which replaces mOrderListModel and refreshes the adapter. Each row shows either one product
 * image and name, or a horizontal strip of images from MyProductAdapter for orders with several
 * items. Tapping the product area opens MyOrderDetailActivity through
 * OnClickOpenOrderDetailActivityListener. formatPriceShow styles the payment line.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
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

public class MyOrderListActivity extends SgActivity {

	/**
	 * Defaults to the personel_all_order string; parseIntent takes the intent's "title" extra only
	 * for types other than newUserAllOrderList.
	 */
	private String title;
	/**
	 * One of five values chosen by parseIntent from the "functionId" extra; onCreate calls equals
	 * on it, so parseIntent must have set it first.
	 */
	private String orderListType;
	/**
	 * Success (what 1) and failure (what 2) are handled alike; the model decides the outcome. Every
	 * outcome hides the loading view. Only error 0 replaces the list model; a null model, error 1
	 * and any other error only show a toast.
	 */
	private Handler mOrderListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SgModel model = (SgModel) msg.obj;
			loadingView.hideLoading();
			if (model == null) {
				SgToast.makeText(MyOrderListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
			} else if (model.error == 1) {
				SgToast.makeText(MyOrderListActivity.this, "未登录", Toast.LENGTH_SHORT).show();
			} else if (model.error != 0) {
				SgToast.makeText(MyOrderListActivity.this, model.dsp, Toast.LENGTH_SHORT).show();
			} else {
				// The whole model is replaced, not appended to, because every request asks for
				// page 1.
				mOrderListModel = (SgOrderListModel) msg.obj;
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private MyAdapter mAdapter;
	private SgLoadingView2 loadingView;
	private SgOrderListModel mOrderListModel;
	private SgOrderListService mOrderListService;
	private boolean otherOrder;
	private EditText searchEditText;
	private long startTime;
	private LinearLayout loadMoreFooter;
	private TextView emptyView;
	private LayoutInflater mLayoutInflater;
	/**
	 * Makes only the first loadOrderList call show the loading view; later loads rely on the
	 * handler hiding it.
	 */
	private boolean firstLoad = true;
	/**
	 * Rounds image corners by dip2px(3). The row adapter and the product strip adapter share it.
	 */
	private SgDisplayImageOptions mDisplayImageOptions;

	/**
	 * Reached only from OnClickOpenOrderDetailActivityListener. It passes the order's orderNo as
	 * extra "orderNo" and starts the screen for a result with request 1065.
	 */
	private void openOrderDetailActivity(SgOrderListItemModel orderListItem) {
		Intent intent = new Intent(MyOrderListActivity.this, MyOrderDetailActivity.class);
		intent.putExtra("orderNo", orderListItem.orderNo);
		startActivityForResultNoException(intent, 1065);
	}

	// Label before the full-width colon in grey and small, the amount after it dark and larger
	static Spannable formatPriceShow(String priceText) {
		if (TextUtils.isEmpty(priceText)) {
			return new SpannableString("");
		} else {

			// Everything up to and including the full-width colon becomes the label, and the
			// amount starts two characters after it. For "Total： 99" (length 9), pos is 5, so the
			// label covers [0,6) and the amount covers [7,9), "99". The character right after the
			// colon gets neither span. With no colon, pos is -1: the label spans are empty and the
			// amount styling starts at index 1.
			int pos = priceText.indexOf("：");
			SpannableString ret = new SpannableString(priceText);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#686868"));
			ret.setSpan(colorSpan, 0, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#252525"));
			ret.setSpan(colorSpan1, pos + 2, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The true argument makes the 14 and 16 sizes dp rather than pixels.
			AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
			ret.setSpan(absoluteSizeSpan, 0, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(16, true);
			ret.setSpan(absoluteSizeSpan1, pos + 2, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ret;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		mLayoutInflater = LayoutInflater.from(this);
		mDisplayImageOptions = new SgDisplayImageOptions();
		mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3)));
		startTime = System.currentTimeMillis();
		// Must run before the title and orderListType are read below, because it sets both.
		parseIntent();
		TextView titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText(title);
		// Only the all-orders and cancelled types get the padded title with a trailing arrow
		// drawable.
		if (orderListType.equals("newUserAllOrderList")
				|| orderListType.equals("canceledOrderList")) {
			titleView.setPadding(DPIUtil.dip2px(10), DPIUtil.dip2px(5), DPIUtil.dip2px(10), DPIUtil.dip2px(5));
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_order_list_title_arrow, 0);
			titleView.setCompoundDrawablePadding(DPIUtil.dip2px(5));
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		setTitleBack((ImageView) findViewById(R.id.title_back));
		refreshListView = (PullToRefreshListView) findViewById(R.id.listview_real_order);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		searchEditText = (EditText) findViewById(R.id.et_search);
		loadMoreFooter = (LinearLayout) SgUtil.getView(R.layout.order_list_load_more_footerview, null);
		loadingView = (SgLoadingView2) findViewById(R.id.ldvRealOrder);
		emptyView = (TextView) findViewById(R.id.emptyView);
		// For the all-orders type, title_new_tip shows the search icon. It is stretched to the
		// full bar height with 15dp side padding only when its layout params are RelativeLayout
		// params.
		if (orderListType.equals("newUserAllOrderList")) {
			ImageView iv = (ImageView) findViewById(R.id.title_new_tip);
			iv.setImageResource(R.drawable.app_order_list_icon_search);
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			if (lp != null && lp instanceof RelativeLayout.LayoutParams) {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				iv.setLayoutParams(lp);
				iv.setPadding(DPIUtil.dip2px(15), 0, DPIUtil.dip2px(15), 0);
			}
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		Intent data = getIntent();
		String from = data.getStringExtra("from");
		// A missing "from" extra becomes an empty string so the equals call below cannot throw.
		if (from == null) {
			from = "";
		}
		otherOrder = data.getBooleanExtra("isOtherOrder", false);
		if (from.equals("pay")) {
			post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		// The adapter reads mOrderListModel, which stays null until the first successful reply, so
		// the list starts with getCount 0.
		mAdapter = new MyAdapter();
		listView.setAdapter(mAdapter);
		loadOrderList();
		if (orderListType.equals("newUserAllOrderList")) {
		}
	}

	private void loadOrderList() {
		// The empty view is hidden at the start of every load.
		emptyView.setVisibility(View.GONE);
		if (firstLoad) {
			loadingView.showLoading();
			firstLoad = false;
		}
		if (mOrderListService == null) {
			mOrderListService = new SgOrderListService();
		}
		// The request carries no value from orderListType: the search text and both time bounds
		// are empty, page is 1, pageSize is 20 and iState is 0 every time.
		mOrderListService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderListService.addParam("s", "");
		mOrderListService.addParam("sTime", "");
		mOrderListService.addParam("eTime", "");
		mOrderListService.addParam("page", String.valueOf(1));
		mOrderListService.addParam("pageSize", String.valueOf(20));
		mOrderListService.addParam("iState", String.valueOf(0));
		// Success posts what 1 and failure posts what 2; the handler treats both alike and judges
		// by the model.
		mOrderListService.loadList(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mOrderListHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mOrderListHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Maps "functionId" daifukuan, daishouhuo, daipingjia and yiquxiao to the four specific types;
	 * any other value, or no extra, gives newUserAllOrderList. For example, functionId "yiquxiao"
	 * with title "X" gives canceledOrderList and the title "X". The same title with an unknown
	 * functionId keeps the default all-orders title. With no intent, orderListType stays null.
	 */
	private void parseIntent() {
		title = getString(R.string.personel_all_order);

		Intent data = getIntent();
		if (data != null) {
			orderListType = "newUserAllOrderList";
			if (data.hasExtra("functionId")) {
				String functionId = data.getStringExtra("functionId");
				if (functionId.equals("daifukuan")) {
					orderListType = "wait4Payment";
				} else if (functionId.equals("daishouhuo")) {
					orderListType = "wait4Delivery";
				} else if (functionId.equals("daipingjia")) {
					orderListType = "wait4Evaluate";
				} else if (functionId.equals("yiquxiao")) {
					orderListType = "canceledOrderList";
				} else {
					orderListType = "newUserAllOrderList";
				}
			}

			if (data.hasExtra("title")) {
				if (!orderListType.equals("newUserAllOrderList")) {
					title = data.getStringExtra("title");
				}
			}
		}
	}

	/**
	 * getView reads mOrderListModel without a null check. The list calls it only when getCount is
	 * positive, which needs a loaded model.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mOrderListModel == null ? 0 : mOrderListModel.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mOrderListModel == null ? null : mOrderListModel.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and kept in the tag. A recycled row skips
			// this block, so every field that varies between orders must be set again below.
			if (convertView == null) {
				HoldView hv = new HoldView();
				hv.mView = mLayoutInflater.inflate(R.layout.item_my_order_list_entity, null);
				hv.mStoreName = (TextView) hv.mView.findViewById(R.id.order_list_entity_item_order_shop_tv);
				hv.mOrderStatus = (TextView) hv.mView.findViewById(R.id.order_list_entity_item_order_status_tv);
				hv.mLayoutDelete = (RelativeLayout) hv.mView.findViewById(R.id.order_list_entity_item_delete_order_rl);
				hv.mButtonDelete = (Button) hv.mView.findViewById(R.id.order_list_entity_item_delete_btn);
				hv.mLayoutLogistics = (RelativeLayout) hv.mView.findViewById(R.id.order_list_entity_item_order_logistics_rl);
				hv.mLayoutProduct = (RelativeLayout) hv.mView.findViewById(R.id.order_list_entity_item_order_product_rl);
				hv.mProductListView = (SgHorizontalListView) hv.mView.findViewById(R.id.product_horizontal_listview);
				hv.mProductImage = (ImageView) hv.mView.findViewById(R.id.order_list_entity_item_product_image);
				hv.mProductName = (TextView) hv.mView.findViewById(R.id.order_list_entity_item_product_name);
				hv.mProductName2 = (TextView) hv.mView.findViewById(R.id.order_list_entity_item_product_name2);
				hv.mProductName3 = (TextView) hv.mView.findViewById(R.id.order_list_entity_item_product_name3);
				hv.mFinishSignImage = (ImageView) hv.mView.findViewById(R.id.order_list_entity_item_finish_singet_iv);
				hv.mLayoutPaymentInfo = (LinearLayout) hv.mView.findViewById(R.id.order_list_entity_item_order_paymentInfo_rl);
				hv.mOrderPayment = (TextView) hv.mView.findViewById(R.id.order_list_entity_item_order_payment_tv);
				hv.mButtonPay = (Button) hv.mView.findViewById(R.id.order_list_entity_item_order_pay_btn);
				hv.mButtonPay2 = (Button) hv.mView.findViewById(R.id.order_list_entity_item_order_pay_btn_2);
				convertView = hv.mView;
				convertView.setTag(hv);
			}
			HoldView hv = (HoldView) convertView.getTag();

			hv.mStoreName.setText(mOrderListModel.getItem(position).storeName);
			hv.mStoreName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_icon_pop, 0, R.drawable.button_k, 0);
			hv.mOrderStatus.setText(mOrderListModel.getItem(position).orderStateText);
			// A new listener is made on each bind so that it captures this position's order. A
			// recycled row therefore never opens the order it showed before.
			OnClickOpenOrderDetailActivityListener onClickOpenOrderDetailActivityListener = new OnClickOpenOrderDetailActivityListener(mOrderListModel
					.getItem(position));

			// Both branches set the visibility of every product view, because a recycled row may
			// come from the other branch. With 3 items, the three name views and the single image
			// are hidden and the strip shows 3 images. Its click listener opens the detail, and
			// the area listener is cleared. With 1 item, the area opens the detail and shows
			// manifest 0's image and name.
			if (mOrderListModel.getItem(position).getManifestCount() > 1) {
				hv.mLayoutProduct.setOnClickListener(null);
				hv.mProductImage.setVisibility(View.GONE);
				hv.mProductName.setVisibility(View.GONE);
				hv.mProductName2.setVisibility(View.GONE);
				hv.mProductName3.setVisibility(View.GONE);
				hv.mProductListView.setVisibility(View.VISIBLE);
				hv.mProductListView.setAdapter(new MyProductAdapter(mOrderListModel.getItem(position)));
				hv.mProductListView.setOnClickListener(onClickOpenOrderDetailActivityListener);
				hv.mProductListView.setDividerWidth(DPIUtil.dip2px(10));
			} else {
				hv.mLayoutProduct.setOnClickListener(onClickOpenOrderDetailActivityListener);
				hv.mProductListView.setVisibility(View.GONE);
				hv.mProductImage.setVisibility(View.VISIBLE);
				hv.mProductName.setVisibility(View.VISIBLE);
				hv.mProductName2.setVisibility(View.GONE);
				hv.mProductName3.setVisibility(View.GONE);
				SgImageUtils.displayImage(mOrderListModel.getItem(position).getManifest(0).getProductImage1(), hv.mProductImage,
						mDisplayImageOptions, true);
				hv.mProductName.setText(mOrderListModel.getItem(position).getManifest(0).getShowName());
			}

			// payMoney fills the resource string's format argument. The result then goes through
			// formatPriceShow, which expects a full-width colon between the label and the amount.
			Object[] datas = { mOrderListModel.getItem(position).payMoney };
			hv.mOrderPayment.setText(formatPriceShow(getString(R.string.my_order_list_entity_item_payment, datas)));
			return convertView;
		}

		/**
		 * Holds each row's looked-up views in the row's tag so that recycling avoids repeated
		 * findViewById calls.
		 */
		public class HoldView {
			public TextView mStoreName;
			public TextView mOrderStatus;
			public RelativeLayout mLayoutDelete;
			public RelativeLayout mLayoutLogistics;
			public RelativeLayout mLayoutProduct;
			public SgHorizontalListView mProductListView;
			public ImageView mProductImage;
			public TextView mProductName;
			public TextView mProductName2;
			public TextView mProductName3;
			public ImageView mFinishSignImage;
			public LinearLayout mLayoutPaymentInfo;
			public TextView mOrderPayment;
			public Button mButtonPay;
			public Button mButtonPay2;
			public Button mButtonDelete;
			public View mView;
		}
	}

	/**
	 * Feeds the horizontal strip of one order, one image per manifest entry; a null order gives 0
	 * entries.
	 */
	private class MyProductAdapter extends BaseAdapter {
		private SgOrderListItemModel mOrderListItem;

		public MyProductAdapter(SgOrderListItemModel orderListItem) {
			mOrderListItem = orderListItem;
		}

		@Override
		public int getCount() {
			return mOrderListItem == null ? 0 : mOrderListItem.getManifestCount();
		}

		@Override
		public Object getItem(int position) {
			return mOrderListItem == null ? null : mOrderListItem.getManifest(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only the inflated view is recycled. The image view is looked up again on every
				// bind, and its image is replaced with this position's product.
				convertView = mLayoutInflater.inflate(R.layout.item_order_product_img, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.imageurl);
			SgImageUtils.displayImage(mOrderListItem.getManifest(position).getProductImage1(), iv, mDisplayImageOptions, true);
			return convertView;
		}
	}

	/**
	 * Keeps the order item captured when the row was bound; getView sets a fresh instance each
	 * time, so the item always matches the row's current contents.
	 */
	private class OnClickOpenOrderDetailActivityListener implements View.OnClickListener {
		private SgOrderListItemModel mOrderListItem;

		public OnClickOpenOrderDetailActivityListener(SgOrderListItemModel orderListItem) {
			mOrderListItem = orderListItem;
		}

		@Override
		public void onClick(View v) {
			openOrderDetailActivity(mOrderListItem);
		}
	}

}
