/*
 * Shows one order's details, fetched by the order number in the launching intent, and runs the
 * actions the server offers for that order. init finds the views and calls refreshData. loadData
 * asks SgOrderUserHandleService for the details and posts the result to mOrderDataHandler, which
 * stores the model and calls updateView; updateView fills the text fields, the product list, the
 * price rows and the bottom buttons. Each bottom button carries a server type that
 * MyButtonClickListener maps to paying, a refund or return screen, or a confirm dialog for
 * receipt, closing or deleting. Those three send their results to userHandler, which reloads the
 * details or finishes. One service instance and the model field are shared by all these calls, and
 * most view-filling code reads the model only after a load has succeeded.
 */
package com.calrevel.calrevel.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevel.calrevel.CopyPopupWindow;
import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;

public class MyOrderDetailActivity extends MyCommonActivity implements View.OnClickListener {

	private SgLoadingView2 loadingView;
	private PullToRefreshScrollView scrollView;
	private ListView mProductList;
	private MyOrderDetailProductAdapter mOrderDetailProductAdapter;
	private LinearLayout contentLayout;
	private RelativeLayout allViewLayout;
	private CopyPopupWindow copyPopupWindow;
	
	// 订单状态LAYOUT
	private View statusLayout;
	private RelativeLayout mOrderDetailLogisticsLayout; // 物流跟踪
	private TextView mOrderDetailLogisticsInfoText; // 物流状态
	private ImageView finishSignImage; // 签收图标
	private View arrowheadView;	// 订单状态，状态栏右侧的箭头

	private LinearLayout priceDetailLayout;
	
	/**
	 * Holds the details of the order being shown and stays null until the first successful load.
	 * getCount, getItem and updateOrderDetailLogisticsInfo check it for null. updateView,
	 * layoutButtons, goPay and getView read it directly, so they must run only after
	 * mOrderDataHandler has stored a model.
	 */
	private SgOrderDetailsModel mOrderDetailsModel;

	// 支付方式
	private TextView mOrderDetailPayText;

	// 配送方式
	private TextView mOrderDetailDeliveryText;

	private LayoutInflater mLayoutInflater;
	private SgDisplayImageOptions mDisplayImageOptions;
	
	/**
	 * Created lazily by whichever of loadData, execReceipt, execCloseOrder or execRemoveOrder runs
	 * first, then reused. Each of them adds the token and orderNo params to this same instance
	 * before sending its request.
	 */
	private SgOrderUserHandleService mOrderUserHandleService;
	
	//订单编号
	private String mOrderNo;
	//自取时间
	private TextView bookTimeText;
	private View receiverInfoLayout;	// 收货人信息
	private View takeSelfInfoLayout;	// 自取门店（提货码）信息
	private LinearLayout deliveryLayout;	// 配送方式
	
	/**
	 * Java runs field initializers before this body, so the two shared LayoutParams declared near
	 * the end of the class already exist here. Both get weight 1, so a label and its value split a
	 * row's width, and each gets a 12dp margin on its outer side.
	 */
	public MyOrderDetailActivity(){
		labelLayoutParams.setMargins(DPIUtil.dip2px(12), 0, 0, 0);
		valueLayoutParams.setMargins(0, 0, DPIUtil.dip2px(12), 0);
		labelLayoutParams.weight = 1.0f;
		valueLayoutParams.weight = 1.0f;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info_detail);

		// Both are set before init because init starts a load. Its result makes the adapter call
		// getView, which inflates rows with mLayoutInflater and loads images with
		// mDisplayImageOptions, using 3dp rounded corners.
		mLayoutInflater = LayoutInflater.from(this);
		mDisplayImageOptions = new SgDisplayImageOptions();
		mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3)));
		init(getIntent());
	}

	private void init(Intent intent) {
		setTitleBack((ImageView) findViewById(R.id.title_back));
		loadingView = (SgLoadingView2) findViewById(R.id.ldv);
		contentLayout = (LinearLayout) findViewById(R.id.order_info_content);
		allViewLayout = (RelativeLayout) findViewById(R.id.order_detail_allView);
		priceDetailLayout = (LinearLayout) findViewById(R.id.order_price_detail_info);
		
		statusLayout = (View) findViewById(R.id.order_detail_status_layout);
		
		mOrderDetailLogisticsLayout = (RelativeLayout) statusLayout.findViewById(R.id.order_detail_logistics_layout);
		mOrderDetailLogisticsInfoText = (TextView) statusLayout.findViewById(R.id.order_detail_logistics_info_tv);
		finishSignImage = (ImageView) statusLayout.findViewById(R.id.order_detail_finish_singet_iv);
		
		
		takeSelfInfoLayout = (View) findViewById(R.id.layout_take_self_info);
		receiverInfoLayout = (View)findViewById(R.id.layout_receiver_info);
		bookTimeText = (TextView) findViewById(R.id.order_book_time_info);
		arrowheadView = (View)statusLayout.findViewById(R.id.order_list_entity_item_order_logistics_arrowhead_iv);
		
		deliveryLayout = (LinearLayout)findViewById(R.id.order_detail_delivery_info);
		
		scrollView = (PullToRefreshScrollView) findViewById(R.id.order_detail_scrollView);
		mProductList = (ListView) findViewById(R.id.order_product_list);
		
		mOrderDetailProductAdapter = new MyOrderDetailProductAdapter();
		mProductList.setAdapter(mOrderDetailProductAdapter);
		
		// Pulling the scroll view reloads the details. mOrderDataHandler calls onRefreshComplete
		// whatever the outcome, so the pull indicator always ends.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshData();
			}
		});
		copyPopupWindow = new CopyPopupWindow(this);
		mOrderDetailPayText = (TextView) findViewById(R.id.order_detail_pay_tv);
		mOrderDetailDeliveryText = (TextView) findViewById(R.id.order_detail_delivery_tv);
		// The order number is read just before refreshData because loadData sends it as the
		// orderNo param. getStringExtra returns null when the extra is absent.
		mOrderNo = intent.getStringExtra("orderNo");
		
		refreshData();
	}
	
	/**
	 * 更新物流信息
	 */
	private void updateOrderDetailLogisticsInfo() {

		// 有物流信息才显示
		boolean bShow = mOrderDetailsModel != null && TextUtils.isEmpty(mOrderDetailsModel.logisticsInfo) == false;

		// 物流跟踪
		if (mOrderDetailLogisticsLayout != null) {

			// bShow is false when there is no model or logisticsInfo is empty. In that case the
			// whole tracking row is hidden, so text left from an earlier load is hidden along with
			// it.
			if (bShow) {
				mOrderDetailLogisticsLayout.setVisibility(View.VISIBLE);

				// 物流信息
				mOrderDetailLogisticsInfoText.setText(mOrderDetailsModel.logisticsInfo);
				
			} else {
				mOrderDetailLogisticsLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 更新订单列表的高度
	 */
	private void updateList() {
		// Sizes the product ListView to the rows it should show and toggles the "more" row below
		// it. This must run after notifyDataSetChanged, because both branches read the adapter's
		// count and measure a row built from the current model.
		View more = (View) findViewById(R.id.order_detail_more);
		
		// isShowAll is true when there is no model or there are at most 3 items. For example, with
		// 2 items the list is sized for 2 rows and the "more" row is hidden.
		if (mOrderDetailProductAdapter.isShowAll()) {
			setProductListHeight(mOrderDetailProductAdapter.getCount());
			more.setVisibility(View.GONE);
		} else {
			// The collapsed state only happens with more than 3 items, so the list is sized for
			// exactly 3 rows.
			setProductListHeight(3);
			
			more.setVisibility(View.VISIBLE);
			
			TextView tvMore = (TextView) more.findViewById(R.id.order_detail_show_more);
			Object[] args = {mOrderDetailProductAdapter.getCount() - 3 };
			tvMore.setText(getString(R.string.content_order_more_item_info, args));
			ImageView ivArrow = (ImageView) more.findViewById(R.id.order_detail_order_down_arrow);
			ivArrow.setImageResource(R.drawable.order_detail_more_icon);
			
			// Tapping "more" sets show-all and runs this method again. That run takes the first
			// branch, sizes the list for every item and hides this row.
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 mOrderDetailProductAdapter.setShowAll(true);
					 updateList();
				}
			});
		}
	}

	/**
	 * 添加操作按钮
	 */
	private void layoutButtons() {
		// 底部按钮
		LinearLayout order_detail_bottom = (LinearLayout) findViewById(R.id.order_detail_bottom);
		// With zero buttons the whole bottom bar is hidden. Otherwise the bar is shown, the finish
		// text area is swapped for the pay layout, and the model's buttons are placed onto the
		// three button views.
		if(mOrderDetailsModel.getExtras().getButtonCount() == 0){
			if (order_detail_bottom.getVisibility() != View.GONE) {
				order_detail_bottom.setVisibility(View.GONE);
			}
		} else {
			// Each setVisibility below is guarded by a check of the current value, so a view
			// already in the wanted state is left untouched.
			if (order_detail_bottom.getVisibility() != View.VISIBLE) {
				order_detail_bottom.setVisibility(View.VISIBLE);
			}
			
			// 底部文字区域，有按钮时隐藏
			LinearLayout finishLayout = (LinearLayout) findViewById(R.id.order_detail_finish_layout);
			
			// 底部按钮
			LinearLayout bottomPayLayout = (LinearLayout) findViewById(R.id.order_detail_bottom_pay_layout);
			
			if (finishLayout.getVisibility() != View.GONE) {
				finishLayout.setVisibility(View.GONE);
			}
			
			if (bottomPayLayout.getVisibility() != View.VISIBLE) {
				bottomPayLayout.setVisibility(View.VISIBLE);				
			}			
			
			final Button button1 = (Button) bottomPayLayout.findViewById(R.id.order_handle_button1);
			final Button button2 = (Button) bottomPayLayout.findViewById(R.id.order_handle_button2);
			final Button button3 = (Button) bottomPayLayout.findViewById(R.id.order_handle_button3);
			
			//如果此订单中有三个按钮
			if(mOrderDetailsModel.getExtras().getButtonCount() == 3) {
				if (button3.getVisibility() != View.VISIBLE) {
					button3.setVisibility(View.VISIBLE);
				}
				button3.setText(mOrderDetailsModel.getExtras().getButton(0).btnText);
				button3.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(0)));
				
				if (button2.getVisibility() != View.VISIBLE) {
					button2.setVisibility(View.VISIBLE);
				}
				button2.setText(mOrderDetailsModel.getExtras().getButton(1).btnText);
				button2.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(1)));
				
				if (button1.getVisibility() != View.VISIBLE) {
					button1.setVisibility(View.VISIBLE);
				}
				button1.setText(mOrderDetailsModel.getExtras().getButton(2).btnText);
				button1.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(2)));
				
			} else if(mOrderDetailsModel.getExtras().getButtonCount() == 2) {
				if (button3.getVisibility() != View.GONE) {
					button3.setVisibility(View.GONE);
				}
				
				if (button2.getVisibility() != View.VISIBLE) {
					button2.setVisibility(View.VISIBLE);
				}
				button2.setText(mOrderDetailsModel.getExtras().getButton(0).btnText);
				button2.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(0)));
				
				if (button1.getVisibility() != View.VISIBLE) {
					button1.setVisibility(View.VISIBLE);
				}
				button1.setText(mOrderDetailsModel.getExtras().getButton(1).btnText);
				button1.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(1)));

			} else if(mOrderDetailsModel.getExtras().getButtonCount() == 1) {
				if (button3.getVisibility() != View.GONE) {
					button3.setVisibility(View.GONE);
				}
				
				if (button2.getVisibility() != View.GONE) {
					button2.setVisibility(View.GONE);
				}
				
				if (button1.getVisibility() != View.VISIBLE) {
					button1.setVisibility(View.VISIBLE);
				}
				button1.setText(mOrderDetailsModel.getExtras().getButton(0).btnText);
				button1.setOnClickListener(new MyButtonClickListener(mOrderDetailsModel.getExtras().getButton(0)));
			} else if (mOrderDetailsModel.getExtras().getButtonCount() == 0){
				if (button3.getVisibility() != View.GONE) {
					button3.setVisibility(View.GONE);
				}
				
				if (button2.getVisibility() != View.GONE) {
					button2.setVisibility(View.GONE);
				}
				
				if (button1.getVisibility() != View.GONE) {
					button1.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 按钮点击事件
	 */
	private class MyButtonClickListener implements View.OnClickListener{

		/**
		 * The server-sent button this listener acts on; onClick picks the action from its btnType.
		 */
		SgOrderDetailsModel.OrderButton mButton;
		
		public MyButtonClickListener(SgOrderDetailsModel.OrderButton button){
			mButton = button;
		}
		@Override
		public void onClick(View v) {
			// Only types 6, 1 and 4 go through a confirm dialog and then userHandler; types 7, 5
			// and 3 open another activity. Any other type reaches default and does nothing.
			switch (mButton.btnType) {
			case 6:		// 取消订单
				closeOrder();
				break;
			case 1:		// 删除订单
				removeOrder();
				break;
			case 7:		// 付款
				goPay();
				break;
			case 4:		// 收货
				goReceipt();
				break;
			case 5:		// 退换货
				goApplyRefund();
				break;
			case 3:		// 填写退换货申请
				goFillInReturnReport();
				break;
			default:
				break;
			}
			
		}	
	}

	/**
	 * 更新界面
	 */
	private void updateView() {
		
		// 标题
		((TextView) findViewById(R.id.titleText)).setText("订单详情");

		// 订单编号
		TextView tvOrderNo = (TextView) findViewById(R.id.detail_order_id_number_comment);
		// The order number comes from the launching intent, not from the loaded model.
		tvOrderNo.setText(mOrderNo);

		// OrderStateText
		TextView tvOrderStateText = (TextView) findViewById(R.id.detail_order_code_comment);
		tvOrderStateText.setText(mOrderDetailsModel.getExtras().stateText);
		tvOrderStateText.setVisibility(View.VISIBLE);
		
		updateOrderDetailLogisticsInfo(); // 物流信息

		// 收货人信息
		TextView tvReceiverName = (TextView)findViewById(R.id.textview_receiver_name_content);
		TextView tvReceiverMobile = (TextView)findViewById(R.id.textview_receiver_mobile_content);
		TextView tvReceiverAddress = (TextView)findViewById(R.id.textview_receiver_address_content);
		tvReceiverName.setText(mOrderDetailsModel.consignee);
		tvReceiverMobile.setText(mOrderDetailsModel.phone);
		tvReceiverAddress.setText(mOrderDetailsModel.getShowAddress());
		
		TextView tvShopName = (TextView)findViewById(R.id.order_detail_enter_shop);
		tvShopName.setText(mOrderDetailsModel.storeName);
		// The adapter is notified before updateList so that getCount and the row measured in
		// setProductListHeight both see the new model.
		mOrderDetailProductAdapter.notifyDataSetChanged();
		updateList();

		mOrderDetailPayText.setText(mOrderDetailsModel.payMethodName);
		mOrderDetailDeliveryText.setText(mOrderDetailsModel.freightName);

		// 明细
		LinearLayout layoutDetails = (LinearLayout) findViewById(R.id.order_detail_status_layout_details);
		// The details layout is cleared first so each refresh rebuilds the price rows instead of
		// appending a second set.
		layoutDetails.removeAllViews();

		// 商品总额
		Object[] args = { mOrderDetailsModel.goodsMoney };
		addInfoRow(layoutDetails, "商品总额", getResources().getString(R.string.pg_home_sgpirce, args));
		
		// 运费
		args[0] = mOrderDetailsModel.freightMoney;
		addInfoRow(layoutDetails, "+运费", getResources().getString(R.string.pg_home_sgpirce, args));

		// 订单支付金额
		TextView orderMoneyContent = (TextView) findViewById(R.id.order_money_content);
		// payMoney is shown as received, without the price format used for the rows above.
		orderMoneyContent.setText(mOrderDetailsModel.payMoney);
		
		//下单时间 
		TextView orderBookTimeInfo = (TextView) findViewById(R.id.order_book_time_info);
		args[0] = mOrderDetailsModel.addTime;
		orderBookTimeInfo.setText(getResources().getString(R.string.content_order_detail_submit_time, args));

		// 添加操作按钮
		layoutButtons();
		
		
	}

	/**
	 * Every reload comes through here: init, pull-to-refresh, and userHandler after a successful
	 * receipt or close.
	 */
	protected void refreshData() {
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// The loading view is shown here and hidden only in mOrderDataHandler. It therefore goes
		// away only when the request reports success or failure.
		loadingView.showLoading();
		if(mOrderUserHandleService == null){
			mOrderUserHandleService = new SgOrderUserHandleService();
		}

		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);
		
		// Neither outcome is handled inline; each is posted to mOrderDataHandler, so view updates
		// run on that handler's thread. what is 1 for success and 2 for failure, but the handler
		// decides only from the model.
		mOrderUserHandleService.loadOrderDetails(new SgService.OnServiceListener(){
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mOrderDataHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mOrderDataHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs messages on the looper of the
	 * thread that creates the activity. A null model means no response was received, error 1 means
	 * the user is not logged in, and error 0 is success. Any other error code shows the server's
	 * dsp text.
	 */
	private Handler mOrderDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToast.makeText(MyOrderDetailActivity.this, "网络错误", 0).show();
			} else {
				if (model.error == 1) {
					SgToast.makeText(MyOrderDetailActivity.this, "未登录", 0).show();
				} else if (model.error == 0) {
					// On success the model is taken as SgOrderDetailsModel and replaces the
					// previous one, so updateView always renders the latest load.
					mOrderDetailsModel = (SgOrderDetailsModel) model;
					// 刷新界面
					updateView();
				} else {
					SgToast.makeText(MyOrderDetailActivity.this, model.dsp, 0).show();
				}
			}
			// Every outcome ends the pull-to-refresh and hides the loading view.
			scrollView.onRefreshComplete();
			loadingView.hideLoading();
		}
	};
	
	/**
	 * Handles the results of receipt, close and remove, told apart by msg.what: 1 from
	 * execReceipt, 8 from execCloseOrder and 9 from execRemoveOrder. A successful receipt or close
	 * reloads the details so the new state shows, and a successful remove finishes the activity.
	 * Unlike mOrderDataHandler, this handler never touches the loading view or the pull-to-refresh
	 * state.
	 */
	private Handler userHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(MyOrderDetailActivity.this, "网络错误");
			} else {
				if (model.error == 1) {
					SgToastUtils.shortToast(MyOrderDetailActivity.this, "未登录" );
				} else if (model.error == 0) {
					// msg.what matters only on success; errors are reported the same way whichever
					// action sent them.
					switch (msg.what) {
					case 1:	// 收货
						refreshData();
						SgToastUtils.shortToast(MyOrderDetailActivity.this, "收货成功");
						break;
					case 8:	// 取消订单
						refreshData();
						SgToastUtils.shortToast(MyOrderDetailActivity.this, "关闭成功");
						break;
					case 9:	// 删除订单
						finish();
						SgToastUtils.shortToast(MyOrderDetailActivity.this, "删除成功");
						break;
					default:
						break;
					}
				} else {
					SgToastUtils.shortToast(MyOrderDetailActivity.this, model.dsp);
				}
			}
		}

	};

	/**
	 * Required by View.OnClickListener, but the body does nothing. Clicks are handled by the
	 * per-view listeners set in updateList and layoutButtons.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Supplies manifest items from mOrderDetailsModel to the product list, capped at three rows
	 * until show-all is set. It holds no copy of the data, so notifyDataSetChanged after a new
	 * model is enough to refresh it.
	 */
	private class MyOrderDetailProductAdapter extends BaseAdapter {
		
		/**
		 * Once set, this flag is kept across refreshes. setShowAll changes it, and getCount also
		 * sets it to true for short manifests.
		 */
		private boolean mShowAll = false;

		@Override
		public int getCount() {
			// Worked cases for the count: with no model it is 0. With 2 items, mShowAll is set
			// true and the count is 2. With 5 items it is 3 while collapsed and 5 after
			// setShowAll(true).
			if (mOrderDetailsModel == null) {
				return 0;
			}
			else
			{
				// 如果本来就不够3条，则启用可全部显示
				if (mOrderDetailsModel.getManifestCount() < 3){
					mShowAll = true;
				}
				if (mShowAll)
					return mOrderDetailsModel.getManifestCount();
				else
					return 3;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mOrderDetailsModel == null) {
				return null;
			} else {
				return mOrderDetailsModel.getManifestItem(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setShowAll(boolean bShowAll){
			mShowAll = bShowAll;
		}
		
		public boolean isShowAll(){
			// Three or fewer items count as fully shown even when mShowAll is false, so updateList
			// hides the "more" row for exactly 3 items.
			if(mOrderDetailsModel == null || mOrderDetailsModel.getManifestCount() <= 3){
				return true;
			}else{
				return mShowAll;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when needed. Row content is filled in on every call, so a
			// recycled convertView shows this position's item.
			if (convertView == null) {
				// A new row is inflated without a parent; setProductListHeight also builds row 0
				// this way, passing a null convertView.
				convertView = mLayoutInflater.inflate(R.layout.item_order_info_detail_prodct, null);
			}

			// Reads the model directly, so this relies on a model being loaded whenever getCount
			// returned a nonzero count.
			SgOrderListItemManifestModel manifestItem = mOrderDetailsModel.getManifestItem(position);

			ImageView ivProductImage = (ImageView) convertView.findViewById(R.id.product_item_image);
			TextView tvProductName = (TextView) convertView.findViewById(R.id.product_item_Text);

			TextView tvProductNumber = (TextView) convertView.findViewById(R.id.product_item_order_number);
			TextView tvProductPrice = (TextView) convertView.findViewById(R.id.product_item_price);

			Object[] params = { manifestItem.price };
			tvProductPrice.setText(getString(R.string.pg_home_sgpirce, params));
			tvProductName.setText(manifestItem.getShowName());
			// The quantity is shown with a "×" prefix, so showQuantity returning 2 displays "×2".
			tvProductNumber.setText("×" + manifestItem.showQuantity());

			SgImageUtils.displayImage(manifestItem.getProductImage1(), ivProductImage, mDisplayImageOptions, true);

			return convertView;
		}

	}
	
	/**
	 * Builds a fresh view for row 0 and measures it with both specs set to 0, which is MeasureSpec
	 * UNSPECIFIED, to get its natural height. Every row is taken to be that height plus the
	 * divider. For example, an 80px row with a 1px divider and count 3 gives 81 × 3 = 243px as the
	 * ListView's fixed height.
	 */
	private void setProductListHeight(int count) {
		View view = mProductList.getAdapter().getView(0, null, mProductList);
		view.measure(0, 0);
		
		int height = (view.getMeasuredHeight() + mProductList.getDividerHeight());
		

		ViewGroup.LayoutParams lp = mProductList.getLayoutParams();
		lp.height = height * count;

		mProductList.setLayoutParams(lp);
	}
	
	/**
	 * One params object is shared by every label TextView and another by every value TextView that
	 * addInfoRow creates. A width change made in createInfoTextView therefore applies to every row
	 * using that object.
	 */
	private LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Styles one cell. Left-gravity cells are labels: "商品总额" gets a 16sp light color and other
	 * labels get 14sp. Right-gravity cells are values in 15sp red. The cell's shared params width
	 * is then raised to the measured text width when smaller. WRAP_CONTENT is -2 and FILL_PARENT
	 * is -1, so the first text, say 56.0px, sets the width to 56, and a later 40.0px text leaves
	 * it at 56; the width only grows.
	 */
	private View createInfoTextView(ViewGroup.LayoutParams layoutParams,String text, int gravity) {
		String s = text.trim();
		TextView tv = new TextView(getBaseContext());
		tv.setText(s.trim());
		tv.setLayoutParams(layoutParams);
		tv.setGravity(gravity);
		
		if (gravity == Gravity.LEFT) {
			// Only the goods-total label is matched by its exact trimmed text; every other label
			// gets the second style.
			if (s.equals("商品总额")) {
				tv.setTextColor(getResources().getColor(R.color.fill_order_delivery_light));
				tv.setTextSize(16);
			} else {
				tv.setTextColor(getResources().getColor(R.color.fill_order_content_virtual1));
				tv.setTextSize(14);
			}
		} else {
			tv.setTextColor(getResources().getColor(R.color.fill_order_price_right_red));
			tv.setTextSize(15);
		}

		float textWidth = tv.getPaint().measureText(s);
		if (layoutParams.width < textWidth) {
			layoutParams.width = (int) textWidth;
		}

		return tv;
	}
	
	/**
	 * Appends one horizontal row to parent, with the label on the left and the value on the right,
	 * and 5dp top and 7dp bottom padding. Both cells share the class-level params, so widths set
	 * by earlier rows carry over.
	 */
	public void addInfoRow(ViewGroup parent, String label, String value) {
		LinearLayout ll = new LinearLayout(getBaseContext());
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setPadding(0, DPIUtil.dip2px(5), 0, DPIUtil.dip2px(7));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		ll.addView(createInfoTextView(labelLayoutParams, label, Gravity.LEFT));
		ll.addView(createInfoTextView(valueLayoutParams, value, Gravity.RIGHT));

		parent.addView(ll);
	}

	/**
	 * Hands the payment screen this single order: orderCount is 1, and payMoney comes from the
	 * loaded model. The order number is passed as payOrderNo rather than orderNo.
	 */
	private void goPay(){
		Intent newIntent = new Intent(this, SelectPayActivity.class);
		newIntent.putExtra("payOrderNo", mOrderNo);	//订单编号
		newIntent.putExtra("payMoney", mOrderDetailsModel.payMoney);	//支付金额
		newIntent.putExtra("orderCount", 1);
		startActivityForResultNoException(newIntent, 2562);
	}
	
	/**
	 * 执行收货
	 */
	private void execReceipt(){

		if (mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();
		}

		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);

		// Both callbacks send what 1, so userHandler treats success and failure alike and decides
		// only from model.error.
		mOrderUserHandleService.orderReceipt(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}
		});
	
	}
	
	/**
	 * 退换货申请
	 */
	private void goApplyRefund(){
		// Opens the refund screen with the order number under orderNo, using request code 5005.
		Intent intent = new Intent(this, ApplyRefundActivity.class);
		intent.putExtra("orderNo", mOrderNo);
		startActivityForResultNoException(intent, 5005);		
	}
	
	/**
	 * 退货申报
	 */
	protected void goFillInReturnReport(){
		// Same pattern as goApplyRefund, with request code 5003.
		Intent intent = new Intent(this, FillInReturnReportActivity.class);
		intent.putExtra("orderNo", mOrderNo);
		startActivityForResultNoException(intent, 5003);
	}
	
	/**
	 * 收货
	 */
	private void goReceipt(){
		
		// Builds a two-button confirm dialog inside a Runnable passed to post. The setLeft button
		// only dismisses. The setNegClickListener button sends the receipt request and then
		// dismisses, so the request goes out before the dialog closes. The dismiss listener is
		// empty.
		post(new Runnable() {

			@Override
			public void run() {
				final SgDialog dialog = SgDialogFactory.showDialog(MyOrderDetailActivity.this, "您确定收货吗?", getString(R.string.receipt_order_dialog_cancel), getString(R.string.receipt_order_dialog_ok));
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				
				dialog.setLeft(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setNegClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确定，需要处理的逻辑
						execReceipt();
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
	}
	
	
	/**
	 * 执行取消订单
	 */
	protected void execCloseOrder(){

		if (mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();
		}

		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);

		// Both callbacks send what 8, which userHandler answers with a reload and a "closed" toast
		// on success.
		mOrderUserHandleService.orderClose(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 取消订单
	 */
	protected void closeOrder(){
		
		// Same dialog pattern as goReceipt, with the close prompt; only the setNegClickListener
		// button calls execCloseOrder.
		post(new Runnable() {

			@Override
			public void run() {
				final SgDialog dialog = SgDialogFactory.showDialog(MyOrderDetailActivity.this, "您确定取消订单?", getString(R.string.receipt_order_dialog_cancel), getString(R.string.receipt_order_dialog_ok));
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				
				dialog.setLeft(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setNegClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确定，需要处理的逻辑
						execCloseOrder();
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
	}
	
	/**
	 * 执行删除订单
	 */
	protected void execRemoveOrder(){

		if (mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();
		}

		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);

		// Both callbacks send what 9; on success userHandler finishes the activity instead of
		// reloading.
		mOrderUserHandleService.orderRemove(new SgService.OnServiceListener() {

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 9;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 9;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 删除订单
	 */
	protected void removeOrder(){
		
		// Same dialog pattern as goReceipt, with the delete prompt; only the setNegClickListener
		// button calls execRemoveOrder.
		post(new Runnable() {

			@Override
			public void run() {
				final SgDialog dialog = SgDialogFactory.showDialog(MyOrderDetailActivity.this, "您确定删除订单?", getString(R.string.receipt_order_dialog_cancel), getString(R.string.receipt_order_dialog_ok));
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				
				dialog.setLeft(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setNegClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 确定，需要处理的逻辑
						execRemoveOrder();
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
	}
	
	
}
