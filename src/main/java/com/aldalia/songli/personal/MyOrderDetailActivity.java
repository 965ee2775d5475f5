/*
 * Shows one order's details, fetched by the order number passed in the launching Intent, and
 * offers the actions the server lists for that order. onCreate binds the views in init, which then
 * calls refreshData; loadData queries SgOrderUserHandleService, and both callbacks post a Message
 * to mOrderDataHandler. On success that handler stores mOrderDetailsModel and calls updateView,
 * which fills the text fields, the product list, the price rows and the action buttons. Each
 * button maps its btnType to an action: opening another screen, or a confirm dialog followed by a
 * close, receipt or remove request. Those results go to userHandler, which reloads the order or
 * finishes the activity. mOrderDetailsModel is shared by the adapter, updateView, layoutButtons
 * and goPay, and stays null until the first successful load.
 */
package com.aldalia.songli.personal;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.aldalia.songli.CopyPopupWindow;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgLoadingView2;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgOrderDetailsModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgOrderListItemManifestModel;
import com.ralvovia.sgframelibrary.service.sige.SgService.OnServiceListener;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;

/**
 * The OnClickListener method of the activity itself is empty; every clickable part of the screen
 * gets its own listener object.
 */
public class MyOrderDetailActivity extends MyCommonActivity implements OnClickListener {

	/**
	 * Shown at the start of every loadData and hidden when mOrderDetailsModel's handler receives
	 * any result, success or failure.
	 */
	private SgLoadingView2 loadingView;

	private LinearLayout infoContentLayout;
	private RelativeLayout allViewLayout;
	private LinearLayout priceDetailInfoLayout;
	private View statusLayout;
	private LayoutInflater mLayoutInflater;
	private MyOrderDetailProductAdapter mOrderDetailProductAdapter;
	private RelativeLayout mOrderDetailLogisticsLayout;
	private TextView mOrderDetailLogisticsInfoText;
	private LinearLayout deliveryInfoLayout;
	private TextView mOrderDetailPayText;
	private TextView mOrderDetailDeliveryText;
	private LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private SgDisplayImageOptions mDisplayImageOptions;

	/**
	 * Replaced only on an error-free load result, so a failed refresh keeps the previous order on
	 * screen. updateView and layoutButtons read it without a null check, which holds because only
	 * the handler calls them, right after assigning it.
	 */
	private SgOrderDetailsModel mOrderDetailsModel;
	/**
	 * Read from the "orderNo" extra in init. It is sent with every service request, shown as the
	 * order number and passed on to the pay, refund and return-report screens.
	 */
	private String mOrderNo;

	private View takeSelfInfoLayout, receiverInfoLayout;
	private ImageView finishSignImage;
	private PullToRefreshScrollView scrollView;
	private ListView mProductList;
	private TextView bookTimeText;
	private View logisticsArrowImage;
	
	/**
	 * Created lazily by whichever of loadData or the exec methods runs first, then reused; each of
	 * them adds the token and orderNo params right before its request.
	 */
	private SgOrderUserHandleService mOrderUserHandleService;
	
	private CopyPopupWindow copyPopupWindow;
	
	{
		// Fixed before any row is built. Labels get a 12dp left margin, values a 12dp right
		// margin, and weight 1 each splits the spare row width evenly. createCell later changes
		// the width of each in place.
		labelLayoutParams.setMargins(DPIUtil.dip2px(12), 0, 0, 0);
		valueLayoutParams.setMargins(0, 0, DPIUtil.dip2px(12), 0);
		labelLayoutParams.weight = 1;
		valueLayoutParams.weight = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init, which looks up every view by id in this layout.
		setContentView(R.layout.activity_order_info_detail);
		mLayoutInflater = LayoutInflater.from(this);
		mDisplayImageOptions = new SgDisplayImageOptions();
		// Thumbnails in the product rows are drawn with 3dp rounded corners.
		mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil
				.dip2px(3)));
		init(getIntent());
	}

	private void init(Intent par) {

		ImageView back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(back);

		loadingView = (SgLoadingView2) findViewById(R.id.ldv);
		infoContentLayout = (LinearLayout) findViewById(R.id.order_info_content);
		allViewLayout = (RelativeLayout) findViewById(R.id.order_detail_allView);

		priceDetailInfoLayout = (LinearLayout) findViewById(R.id.order_price_detail_info);
		statusLayout = findViewById(R.id.order_detail_status_layout);

		// The logistics row, its text and the finish image are looked up inside statusLayout
		// rather than from the activity root.
		mOrderDetailLogisticsLayout = (RelativeLayout) statusLayout
				.findViewById(R.id.order_detail_logistics_layout);
		mOrderDetailLogisticsInfoText = (TextView) statusLayout
				.findViewById(R.id.order_detail_logistics_info_tv);
		finishSignImage = (ImageView) statusLayout
				.findViewById(R.id.order_detail_finish_singet_iv);
		takeSelfInfoLayout = (View) findViewById(R.id.layout_take_self_info);
		receiverInfoLayout = (View) findViewById(R.id.layout_receiver_info);

		bookTimeText = (TextView) findViewById(R.id.order_book_time_info);

		logisticsArrowImage = statusLayout.findViewById(
				R.id.order_list_entity_item_order_logistics_arrowhead_iv);
		deliveryInfoLayout = (LinearLayout) findViewById(R.id.order_detail_delivery_info);
		
		
		scrollView = (PullToRefreshScrollView) findViewById(R.id.order_detail_scrollView);

		mProductList = (ListView) findViewById(R.id.order_product_list);
		mOrderDetailProductAdapter = new MyOrderDetailProductAdapter();
		mProductList.setAdapter(mOrderDetailProductAdapter);
		// Pulling the scroll view reloads the same order; mOrderDetailsModel's handler calls
		// onRefreshComplete when the result arrives.
		scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshData();
			}
		});
		copyPopupWindow = new CopyPopupWindow(this);
		
		mOrderDetailPayText = (TextView) findViewById(R.id.order_detail_pay_tv);
		mOrderDetailDeliveryText = (TextView) findViewById(R.id.order_detail_delivery_tv);

		// Read before refreshData because the first request needs it.
		mOrderNo = par.getStringExtra("orderNo");
		refreshData();
	}

	/**
	 * The logistics row is visible only when a model is loaded and its logisticsInfo is non-empty;
	 * otherwise it is set to GONE, so old text from an earlier load is not shown.
	 */
	private void updateOrderDetailLogisticsInfo() {
		final boolean bShowLogistics = (mOrderDetailsModel != null && !TextUtils
				.isEmpty(mOrderDetailsModel.logisticsInfo));
		if (mOrderDetailLogisticsLayout != null) {
			if (bShowLogistics) {
				mOrderDetailLogisticsLayout.setVisibility(View.VISIBLE);
				mOrderDetailLogisticsInfoText
						.setText(mOrderDetailsModel.logisticsInfo);
			} else {
				mOrderDetailLogisticsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Collapsed row count. The adapter uses a literal 3 for the same cutoff, so the two must
	 * change together.
	 */
	private static final int VISIBLE_ITEM_COUNT = 3;

	/**
	 * Sizes the product list and the "more" bar from the adapter. Example with 5 items, not
	 * expanded: the height is set for 3 rows and the bar reports 5 - 3 = 2 more. A click sets
	 * showAll and runs this again, giving a height for 5 rows and hiding the bar.
	 */
	private void updateList() {
		View more = findViewById(R.id.order_detail_more);
		if (mOrderDetailProductAdapter.isShowAll()) {
			setProductListHeight(mOrderDetailProductAdapter.getCount());
			more.setVisibility(View.GONE);
		} else {
			setProductListHeight(VISIBLE_ITEM_COUNT);
			more.setVisibility(View.VISIBLE);
			TextView tvMore = (TextView) more
					.findViewById(R.id.order_detail_show_more);
			tvMore.setText(getString(
					R.string.content_order_more_item_info,
					mOrderDetailProductAdapter.getCount() - VISIBLE_ITEM_COUNT));
			((ImageView) more.findViewById(R.id.order_detail_order_down_arrow))
					.setImageResource(R.drawable.order_detail_more_icon);
			// Set again on every refresh, replacing the listener set the previous time.
			more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mOrderDetailProductAdapter.setShowAll(true);
					updateList();
				}
			});
		}
	}

	/**
	 * Hides the bottom bar when the order has no buttons. Otherwise it fills the buttons from
	 * right to left, so getButton(0) always lands in the highest-numbered visible view. Example
	 * with two buttons: button 0 goes to button2, button 1 goes to button1, and button3 is hidden.
	 * Each visibility change is guarded so it is applied only when the state differs.
	 */
	private void layoutButtons() {
		LinearLayout order_detail_bottom = (LinearLayout) findViewById(R.id.order_detail_bottom);
		if (mOrderDetailsModel.getExtras().getButtonCount() == 0) {
			if (order_detail_bottom.getVisibility() != View.GONE)
				order_detail_bottom.setVisibility(View.GONE);
		} else {
			if (order_detail_bottom.getVisibility() != View.VISIBLE)
				order_detail_bottom.setVisibility(View.VISIBLE);
			// The finish layout is hidden whenever the order has at least one button.
			LinearLayout finishLayout = (LinearLayout) findViewById(R.id.order_detail_finish_layout);
			LinearLayout bottomPayLayout = (LinearLayout) findViewById(R.id.order_detail_bottom_pay_layout);
			if (finishLayout.getVisibility() != View.GONE)
				finishLayout.setVisibility(View.GONE);
			if (bottomPayLayout.getVisibility() != View.VISIBLE)
				bottomPayLayout.setVisibility(View.VISIBLE);
			Button button1 = (Button) bottomPayLayout
					.findViewById(R.id.order_handle_button1);
			Button button2 = (Button) bottomPayLayout
					.findViewById(R.id.order_handle_button2);
			Button button3 = (Button) bottomPayLayout
					.findViewById(R.id.order_handle_button3);
			if (mOrderDetailsModel.getExtras().getButtonCount() == 3) {
				if (button3.getVisibility() != View.VISIBLE)
					button3.setVisibility(View.VISIBLE);
				button3.setText(mOrderDetailsModel.getExtras().getButton(0).btnText);
				button3.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(0)));
				if (button2.getVisibility() != View.VISIBLE)
					button2.setVisibility(View.VISIBLE);
				button2.setText(mOrderDetailsModel.getExtras().getButton(1).btnText);
				button2.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(1)));
				if (button1.getVisibility() != View.VISIBLE)
					button1.setVisibility(View.VISIBLE);
				button1.setText(mOrderDetailsModel.getExtras().getButton(2).btnText);
				button1.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(2)));
			} else if (mOrderDetailsModel.getExtras().getButtonCount() == 2) {
				if (button3.getVisibility() != View.GONE)
					button3.setVisibility(View.GONE);
				if (button2.getVisibility() != View.VISIBLE)
					button2.setVisibility(View.VISIBLE);
				button2.setText(mOrderDetailsModel.getExtras().getButton(0).btnText);
				button2.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(0)));
				if (button1.getVisibility() != View.VISIBLE)
					button1.setVisibility(View.VISIBLE);
				button1.setText(mOrderDetailsModel.getExtras().getButton(1).btnText);
				button1.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(1)));
			} else if (mOrderDetailsModel.getExtras().getButtonCount() == 1) {
				if (button3.getVisibility() != View.GONE)
					button3.setVisibility(View.GONE);
				if (button2.getVisibility() != View.GONE)
					button2.setVisibility(View.GONE);
				if (button1.getVisibility() != View.VISIBLE)
					button1.setVisibility(View.VISIBLE);
				button1.setText(mOrderDetailsModel.getExtras().getButton(0).btnText);
				button1.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(0)));
			} else if (mOrderDetailsModel.getExtras().getButtonCount() == 0) {
				if (button3.getVisibility() != View.GONE)
					button3.setVisibility(View.GONE);
				if (button2.getVisibility() != View.GONE)
					button2.setVisibility(View.GONE);
				if (button1.getVisibility() != View.GONE)
					button1.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs only from mOrderDataHandler after a good load. It fills the header and receiver fields,
	 * refreshes the product list and its height, rebuilds the price rows and then lays out the
	 * buttons.
	 */
	private void updateView() {
		((TextView)findViewById(R.id.titleText)).setText("订单详情");
		final TextView tvOrderNo = (TextView) findViewById(R.id.detail_order_id_number_comment);
		tvOrderNo.setText(mOrderNo);
		final TextView tvOrderStateText = (TextView) findViewById(R.id.detail_order_code_comment);
		tvOrderStateText.setText(mOrderDetailsModel.getExtras().stateText);
		tvOrderStateText.setVisibility(View.VISIBLE);

		updateOrderDetailLogisticsInfo();

		TextView tvReceiverName = (TextView) findViewById(R.id.textview_receiver_name_content);
		TextView tvReceiverMobile = (TextView) findViewById(R.id.textview_receiver_mobile_content);
		TextView tvReceiverAddress = (TextView) findViewById(R.id.textview_receiver_address_content);
		tvReceiverName.setText(mOrderDetailsModel.consignee);
		tvReceiverMobile.setText(mOrderDetailsModel.phone);
		tvReceiverAddress.setText(mOrderDetailsModel.getShowAddress());

		TextView tvShopName = (TextView) findViewById(R.id.order_detail_enter_shop);
		tvShopName.setText(mOrderDetailsModel.storeName);
		// Must come before updateList, which reads getCount and measures row 0 through the
		// adapter, both from the new model.
		mOrderDetailProductAdapter.notifyDataSetChanged();
		updateList();
		
		mOrderDetailPayText.setText(mOrderDetailsModel.payMethodName);
		mOrderDetailDeliveryText.setText(mOrderDetailsModel.freightName);
		LinearLayout computeLayout = (LinearLayout) (findViewById(R.id.order_detail_status_layout_details));
		// Cleared first so each refresh rebuilds the two price rows instead of appending to the
		// old ones.
		computeLayout.removeAllViews();
		// Both amounts are formatted with the pg_home_sgpirce string resource. The payable total
		// below is shown as received, without that formatting.
		addRow(computeLayout,
				"商品总额",
				getResources().getString(R.string.pg_home_sgpirce,
						mOrderDetailsModel.goodsMoney));
		addRow(computeLayout,
				"+运费",
				getResources().getString(R.string.pg_home_sgpirce,
						mOrderDetailsModel.freightMoney));
		TextView orderMoneyContent = (TextView) findViewById(R.id.order_money_content);
		orderMoneyContent.setText(mOrderDetailsModel.payMoney);
		TextView orderBookTimeInfo =  (TextView) findViewById(R.id.order_book_time_info);
		orderBookTimeInfo.setText(getResources().getString(R.string.content_order_detail_submit_time, mOrderDetailsModel.addTime));
		layoutButtons();
	}
	

	/**
	 * Called by init, by pull-to-refresh, and by userHandler after a successful receipt or close.
	 */
	protected void refreshData() {
		loadData();
	}

	/**
	 * The service callbacks only post Messages. The handler field is created with the no-argument
	 * Handler constructor while the activity is built, so handleMessage and the view updates run
	 * on the main looper.
	 */
	private void loadData() {
		loadingView.showLoading();
		if (mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();
		}
		
		// The login token comes from the LoginUserBase singleton at the time of each call.
		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance()	.getToken());
		mOrderUserHandleService.addParam(
				"orderNo", mOrderNo);
		mOrderUserHandleService
				.loadOrderDetails(new OnServiceListener() {

					@Override
					public void success(SgModel model) {
						// Success and failure both forward the model unchanged; the handler tells
						// them apart by null and error code.
						Message msg = new Message();
						msg.what = ORDER_DATA_MSG_SUCCESS;
						msg.obj = model;
						mOrderDataHandler.sendMessage(msg);
					}

					@Override
					public void failure(SgModel model) {
						Message msg = new Message();
						msg.what = ORDER_DATA_MSG_FAILURE;
						msg.obj = model;
						mOrderDataHandler.sendMessage(msg);

					}
				});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Reads the outer mOrderDetailsModel directly instead of holding its own list, so a new model
	 * only shows after notifyDataSetChanged.
	 */
	private class MyOrderDetailProductAdapter extends BaseAdapter {

		private boolean mShowAll = false;

		public void setShowAll(boolean bShowAll) {
			mShowAll = bShowAll;
		}

		public boolean isShowAll() {
			// Also true with no model or with three or fewer items, so updateList hides the "more"
			// bar when nothing is hidden. Example: 3 items give true here, and getCount returns 3
			// either way.
			return mShowAll || mOrderDetailsModel == null || mOrderDetailsModel.getManifestCount() <= 3;
		}

		@Override
		public int getCount() {
			int res = 0;
			if (mOrderDetailsModel == null) {
				res = 0;
			} else {
				if (mOrderDetailsModel.getManifestCount() < 3) {
					// Sticky: with fewer than 3 items mShowAll becomes true, and nothing in this
					// class sets it back to false, so later loads with more items show every row.
					mShowAll = true;
				}
				if (mShowAll) {
					res = mOrderDetailsModel.getManifestCount();
				} else {
					res = 3;
				}
			}
			return res;
		}

		@Override
		public Object getItem(int position) {
			return mOrderDetailsModel == null ? null : mOrderDetailsModel
					.getManifestItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; every field is overwritten below, so nothing
			// from the old row remains.
			View v = convertView;
			if (convertView == null) {
				v = mLayoutInflater.inflate(R.layout.item_order_info_detail_prodct,
						null);
			}
			SgOrderListItemManifestModel manifestItem = mOrderDetailsModel
					.getManifestItem(position);
			ImageView ivProductImage = (ImageView) v
					.findViewById(R.id.product_item_image);
			TextView tvProductName = (TextView) v
					.findViewById(R.id.product_item_Text);
			TextView tvProductNumber = (TextView) v
					.findViewById(R.id.product_item_order_number);
			TextView tvProductPrice = (TextView) v
					.findViewById(R.id.product_item_price);
			tvProductPrice.setText(getString(R.string.pg_home_sgpirce, manifestItem.price));
			tvProductName.setText(manifestItem.getShowName());
			// Prefixes the quantity with the multiplication sign, for example ×2.
			tvProductNumber.setText("\u00d7"+manifestItem.showQuantity());
			SgImageUtils.displayImage(manifestItem.getProductImage1(), ivProductImage,
					mDisplayImageOptions, true);
			return v;
		}

	}

	/**
	 * Gives the list an explicit height instead of letting it wrap. It measures a freshly built
	 * row 0 with unspecified specs and assumes every row has that height. Example: an 80px row and
	 * a 1px divider give (80 + 1) * 3 = 243px for the collapsed list.
	 */
	private void setProductListHeight(int count) {
		View view = mProductList.getAdapter().getView(0, null, mProductList);
		view.measure(0, 0);
		int height = view.getMeasuredHeight() + mProductList.getDividerHeight();
		ViewGroup.LayoutParams lp = mProductList.getLayoutParams();
		lp.height = height * count;
		mProductList.setLayoutParams(lp);
	}

	/**
	 * Styles the cell by gravity. Left cells are labels, and the goods-total label is drawn larger
	 * (16) than the others (14). Right cells are values drawn at 15. setTextSize(float) takes sp
	 * units.
	 */
	private View createCell(ViewGroup.LayoutParams layoutParams, String text,
			int gravity) {

		// The trimmed text is both displayed and measured, so surrounding spaces add no width.
		String s = text.trim();
		TextView tv = new TextView(getBaseContext());
		tv.setText(s.trim());
		tv.setLayoutParams(layoutParams);
		tv.setGravity(gravity);
		if (gravity == Gravity.LEFT) {
			if (s.equals("商品总额")) {
				tv.setTextColor(getResources().getColor(
						R.color.fill_order_delivery_light));
				tv.setTextSize(16);
			} else {
				tv.setTextColor(getResources().getColor(
						R.color.fill_order_content_virtual1));
				tv.setTextSize(14);
			}
		} else {
			tv.setTextColor(getResources().getColor(
					R.color.fill_order_price_right_red));
			tv.setTextSize(15);
		}

		// 只实现最小宽度
		float textWidth = tv.getPaint().measureText(s);
		// labelLayoutParams and valueLayoutParams are each one shared instance, used by every
		// label or every value cell in every row, so widening one here resizes all cells of that
		// kind already added. The width only ever grows, and it carries over across refreshes
		// because the fields are never reset. Both start negative (WRAP_CONTENT or FILL_PARENT),
		// so the first cell of each kind always replaces it with its measured text width.
		if (layoutParams.width < textWidth) {
			layoutParams.width = (int) textWidth;
		}
		return tv;
	}

	/**
	 * Each price row is its own horizontal LinearLayout with 5dp top and 7dp bottom padding,
	 * holding a label cell and then a value cell.
	 */
	public void addRow(ViewGroup parent, String label, String value) {
		LinearLayout ll = new LinearLayout(getBaseContext());
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.setPadding(0, DPIUtil.dip2px(5), 0, DPIUtil.dip2px(7));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(createCell(labelLayoutParams, label, Gravity.LEFT));
		// The value cell uses valueLayoutParams, so it gets the 12dp right margin.
		ll.addView(createCell(valueLayoutParams, value, Gravity.RIGHT));
		parent.addView(ll);
	}

	/**
	 * Passes this order's number and payable amount, and a count of 1, to SelectPayActivity.
	 */
	private void goPay() {
		Intent newIntent = new Intent(this, SelectPayActivity.class);
		newIntent.putExtra("payOrderNo", mOrderNo);
		newIntent.putExtra("payMoney", mOrderDetailsModel.payMoney);
		newIntent.putExtra("orderCount", 1);
		startActivityForResultNoException(newIntent, 2562);
	}
	//执行收货
	private void execReceipt() {
		
		// Same lazy creation as in loadData, so receipt can run even if no load has created the
		// service yet.
		if(mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();			
		}		
		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance()	.getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);
		
		// Both outcomes carry USERHANDLE_MSG_RECEIPT so userHandler knows which action finished;
		// success or failure is judged there from the model.
		mOrderUserHandleService.orderReceipt(new OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = USERHANDLE_MSG_RECEIPT;
				msg.obj = model;
				userHandler.sendMessage(msg);				
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = USERHANDLE_MSG_RECEIPT;
				msg.obj = model;
				userHandler.sendMessage(msg);				
			}
			
		});
	}

	
	/**
	 * Opens ApplyRefundActivity for this order.
	 */
	private void goApplyRefund() {
		Intent intent = new Intent(this, ApplyRefundActivity.class);
		intent.putExtra("orderNo", mOrderNo);
		startActivityForResultNoException(intent,
				5005);
	}
	
	/**
	 * Builds the confirm dialog inside a posted Runnable. The listener given to setLeft only
	 * dismisses. The listener given to setNegClickListener sends the receipt request and then
	 * dismisses. The dismiss listener does nothing.
	 */
	private void goReceipt() {
		
		post(new Runnable() {
			@Override
			public void run() {
				final SgDialog dialog = SgDialogFactory.showDialog(
						MyOrderDetailActivity.this, "您确定收货吗?",getString(R.string.receipt_order_dialog_cancel),getString(R.string.receipt_order_dialog_ok));
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
					}
				});
				dialog.setLeft(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setNegClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						execReceipt();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	
	//执行关闭订单
	protected void execCloseOrder() {
		// Same lazy creation and params as execReceipt; the result is tagged USERHANDLE_MSG_CLOSE.
		if(mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();			
		}		
		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance()	.getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);
		
		mOrderUserHandleService.orderClose(new OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = USERHANDLE_MSG_CLOSE;
				msg.obj = model;
				userHandler.sendMessage(msg);				
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = USERHANDLE_MSG_CLOSE;
				msg.obj = model;
				userHandler.sendMessage(msg);				
			}
			
		});
	}
	
	/**
	 * Same dialog pattern as goReceipt: only the setNegClickListener action calls execCloseOrder.
	 */
	protected void closeOrder() {
		
		post(new Runnable() {
			@Override
			public void run() {
				final SgDialog dialog = SgDialogFactory.showDialog(
						MyOrderDetailActivity.this, "您确定取消订单?",getString(R.string.receipt_order_dialog_cancel),getString(R.string.receipt_order_dialog_ok));
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
					}
				});
				dialog.setLeft(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setNegClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						execCloseOrder();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	//执行移除订单
	protected void execRemoveOrder() {
		// Same pattern as execCloseOrder, tagged USERHANDLE_MSG_REMOVE; on success userHandler
		// finishes the activity.
		if(mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();			
		}		
		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance()	.getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);
		
		mOrderUserHandleService.orderRemove(new OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = USERHANDLE_MSG_REMOVE;
				msg.obj = model;
				userHandler.sendMessage(msg);				
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = USERHANDLE_MSG_REMOVE;
				msg.obj = model;
				userHandler.sendMessage(msg);				
			}
			
		});
	}
	
	/**
	 * Same dialog pattern as goReceipt; only the setNegClickListener action calls execRemoveOrder.
	 */
	protected void removeOrder() {
		
		post(new Runnable() {
			@Override
			public void run() {
				final SgDialog dialog = SgDialogFactory.showDialog(
						MyOrderDetailActivity.this, "您确定删除订单?",getString(R.string.receipt_order_dialog_cancel),getString(R.string.receipt_order_dialog_ok));
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
					}
				});
				dialog.setLeft(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setNegClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						execRemoveOrder();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	
	/**
	 * Opens FillInReturnReportActivity for this order.
	 */
	protected void goFillInReturnReport() {
		Intent intent = new Intent(this, FillInReturnReportActivity.class);
		intent.putExtra("orderNo", mOrderNo);
		startActivityForResultNoException(intent, 5003);
	}	
	
	/**
	 * These what codes tag load results for mOrderDataHandler only.
	 */
	private static final int ORDER_DATA_MSG_SUCCESS = 1;
	private static final int ORDER_DATA_MSG_FAILURE = 2;

	/**
	 * Checks in order: a null model gives a network-error toast, error 1 a not-logged-in toast,
	 * and any other non-zero error the server's dsp text. Only error 0 replaces the model and
	 * redraws, so the handler treats the two what codes the same.
	 */
	private Handler mOrderDataHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			SgModel r = (SgModel) msg.obj;
			// Pull-to-refresh completion and the loading view are cleared on every result.
			scrollView.onRefreshComplete();
			loadingView.hideLoading();
			if (r == null) {
				SgToast.makeText(MyOrderDetailActivity.this, "网络错误",
						SgToast.LENGTH_SHORT).show();
				return;
			}
			if (r.error == 1) {
				SgToast.makeText(MyOrderDetailActivity.this, "未登录",
						SgToast.LENGTH_SHORT).show();
				return;
			}
			if (r.error != 0) {
				SgToast.makeText(MyOrderDetailActivity.this, r.dsp, SgToast.LENGTH_SHORT).show();
				return;
			}
			// Assumes a successful load model is an SgOrderDetailsModel.
			mOrderDetailsModel = (SgOrderDetailsModel) r;
			updateView();
		};
	};
	
	/**
	 * The value 1 is also ORDER_DATA_MSG_SUCCESS, which causes no clash because these codes go
	 * only to userHandler.
	 */
	private static final int USERHANDLE_MSG_CLOSE = 8;
	private static final int USERHANDLE_MSG_RECEIPT = 1;
	private static final int USERHANDLE_MSG_REMOVE = 9;
	

	/**
	 * Uses the same null, error 1 and other-error checks as mOrderDataHandler, then acts on the
	 * what code only when error is 0. It does not touch the loading view.
	 */
	private Handler userHandler = new Handler() {

		public void handleMessage(Message msg) {

			SgModel r = (SgModel) msg.obj;
			if (r == null) {
				SgToastUtils.shortToast(MyOrderDetailActivity.this, "网络错误");
				return;
			}
			if (r.error == 1) {
				SgToastUtils.shortToast(MyOrderDetailActivity.this, "未登录");
				return;
			}
			if (r.error != 0) {
				SgToastUtils.shortToast(MyOrderDetailActivity.this, r.dsp);

				return;
			}else {
				switch (msg.what) {
				case USERHANDLE_MSG_RECEIPT:
					// Reloads the order after a receipt so the state text and the buttons come
					// from the server again.
					refreshData();
					SgToastUtils.shortToast(MyOrderDetailActivity.this, "收货成功");
					break;
				case USERHANDLE_MSG_CLOSE:
					refreshData();
					SgToastUtils.shortToast(MyOrderDetailActivity.this, "关闭成功");
					break;
				case USERHANDLE_MSG_REMOVE:
					// The order no longer exists, so the screen closes; the toast uses this
					// activity as its context.
					finish();
					SgToastUtils.shortToast(MyOrderDetailActivity.this, "删除成功");
					break;
				default:
					break;
				}
			}
			
			
		};
	};
	
	/**
	 * Holds one server-provided OrderButton and picks the action by btnType: 7 pay, 6 close, 4
	 * receipt, 5 refund, 3 return report, 1 remove. Any other type does nothing.
	 */
	private class MyButtonClickListener implements OnClickListener{
		SgOrderDetailsModel.OrderButton mButton;
		
		public MyButtonClickListener(SgOrderDetailsModel.OrderButton button) {
			mButton = button;
		}

		@Override
		public void onClick(View v) {
			switch(mButton.btnType) {
			
			case 7:
				goPay();
				break;
			case 6:
				closeOrder();
				break;
			case 4:
				goReceipt();
				break;
			case 5:
				goApplyRefund();
				break;
			case 3:
				goFillInReturnReport();
				break;
			case 1:
				removeOrder();
				break;
			default:
				break;
			}
		}
		
	}
	

}
