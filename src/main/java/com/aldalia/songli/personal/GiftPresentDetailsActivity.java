/*
 * Shows one sent-gift order, identified by the "orderNo" intent extra, by fetching its details
 * through GiftService and filling the screen once the reply arrives. Every service callback,
 * success or failure alike, posts a Message to mHandler, and its what code (1 for details, 3 for
 * delete) picks updateView or removeResult, so replies are handled on the thread that created
 * mHandler rather than inside the callback. updateView stores the reply in mModel, which the
 * recipient rows, the pay button and the manifest list then read; openGiftCirculate does nothing
 * until that model exists. The title-bar delete button sends a removal request and closes the
 * screen when the server reports no error. The inner item classes bind each manifest entry to an
 * inflated row that opens the product page on tap.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.mall.ProductDetailsActivity;
import com.aldalia.songli.model.gifts.GiftManifestItemModel;
import com.aldalia.songli.model.gifts.GiftPresentDetailsModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class GiftPresentDetailsActivity extends SgActivity {
	private LayoutInflater mLayoutInflater;
	/**
	 * Order number from the launching intent's "orderNo" extra; it stays null when the extra is
	 * absent and is sent as-is with both the details and the delete requests.
	 */
	private String mOrderNo;
	private View mRecipientNameLayout;
	private View mRecipientQuantityLayout;
	private LinearLayout mManifestItemList;
	private View mButtonsLayout;
	
	private GiftService mService;
	
	/**
	 * Null until the first successful details reply; openGiftCirculate checks for that, and onPay
	 * is only reachable after updateView has set it.
	 */
	private GiftPresentDetailsModel mModel;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_present_details);	
		
		mLayoutInflater = LayoutInflater.from(this);
		
		if(getIntent() != null)
		{
			mOrderNo = getIntent().getStringExtra("orderNo"); 
		}
		
		mRecipientNameLayout = findViewById(R.id.recipient_name_layout);
		mRecipientQuantityLayout = findViewById(R.id.recipient_quantity_layout);
		mManifestItemList = (LinearLayout)findViewById(R.id.manifest_item_list);
		mButtonsLayout = findViewById(R.id.buttons_layout);
		
	
		
		{
			// Both recipient rows share one row layout with item_label and item_value; the labels
			// are fixed here, the values are filled in by updateView, and a tap on either row
			// opens the recipient list.
			TextView label = (TextView)mRecipientNameLayout.findViewById(R.id.item_label);
			label.setText("收礼人");			
			mRecipientNameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGiftCirculate();
				}
			});
		}
		
		{
			TextView label = (TextView)mRecipientQuantityLayout.findViewById(R.id.item_label);
			label.setText("收礼人数");			
			mRecipientQuantityLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGiftCirculate();
				}
			});
		}
		

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("送礼详情");
		
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
		
		// Replies reach updateView through mHandler's message queue, so they are handled only
		// after onCreate returns and the delete button below is already wired.
		loadData();
		
		Button btn  = (Button) findViewById(R.id.titleRightButton);
		btn.setText("删除");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRemove();
				
			}
		});
	}
	
	
	/**
	 * Handles the details reply: null means no response and shows a network-error toast, a nonzero
	 * error shows the server's dsp text, and otherwise the reply is cast to
	 * GiftPresentDetailsModel and drives every field below.
	 */
	private void updateView(SgModel result)
	{
		if(result == null)
		{
			SgToastUtils.shortToast(this, "网络异常");
		}
		else if(result.error != 0)
		{
			SgToastUtils.shortToast(this, result.dsp);
		}
		else 
		{
			mModel = (GiftPresentDetailsModel)result;
			
			
			{
				TextView v = (TextView)findViewById(R.id.order_tv);
				v.setText(mModel.orderNo);
			}
			

			{
				TextView v = (TextView)findViewById(R.id.state_tv);
				v.setText(mModel.orderStateText);
			}
			
			{
				// Joins at most the first three recipient names with commas; for example,
				// recipients A, B, C and D give "A,B,C", while the count row below shows ×4.
				String text = "";
				for(int i=0;i<mModel.circulateList.getCount() && i<3;i++)
				{
					if(i != 0)
					{
						text += ",";
					}
					
					text += mModel.circulateList.getItem(i).recipientName;
				}
				
				TextView v = (TextView)mRecipientNameLayout.findViewById(R.id.item_value);
				v.setText(text);
			}
			
			{
				TextView v = (TextView)mRecipientQuantityLayout.findViewById(R.id.item_value);
				v.setText(String.format("×%d", mModel.circulateList.getCount()));
			}
			
			{
                TextView v = (TextView)findViewById(R.id.wishes_text);
                v.setText(mModel.wishes);
			}

			updateManifestItemList();
			
			{
				TextView v = (TextView)findViewById(R.id.single_amount);
				v.setText(mModel.giftSingleAmount);
			}
			
			{
				TextView v = (TextView)findViewById(R.id.gifts_number);
				v.setText(mModel.recipientCount);
			}
			
			{
				TextView v = (TextView)findViewById(R.id.total_amount);
				v.setText(mModel.giftTotalAmount);
			}
			
			// Only orderState 0 shows the buttons layout with a working pay button; any other
			// state hides the whole layout.
			if(mModel.orderState == 0)
			{
				mButtonsLayout.setVisibility(View.VISIBLE);
				Button pay_btn = (Button)mButtonsLayout.findViewById(R.id.pay_btn);
				pay_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPay();
					}
				});
			}
			else
			{
				mButtonsLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Inflates a row without a parent, appends it to the list, tags it with its binder, and only
	 * then calls init, which looks up the row's child views and fills them.
	 */
	private void addManifestItemView(GiftManifestItemModel model)
	{
		View item = mLayoutInflater.inflate(R.layout.item_gift_manifest, null);
		SingleProductManifestItem view = new SingleProductManifestItem(item, model);
		mManifestItemList.addView(item);
		item.setTag(view);
		view.init();
	}
	
	private void updateManifestItemList()
	{
		// Cleared first so that a repeated details reply replaces the rows instead of adding a
		// second copy of every item.
		mManifestItemList.removeAllViews();
		
		if(mModel == null || mModel.manifestList == null || mModel.manifestList.getCount() == 0)
		{
			return;
		}
		
		for(int i=0;i<mModel.manifestList.getCount();i++)
		{
			addManifestItemView(mModel.manifestList.getItem(i));
		}
	}
	
/**
 * Uses the same null and error checks as updateView; on success the activity finishes and returns
 * to the previous screen.
 */
private void removeResult(SgModel result)
	
	{
		if(result == null)
		{
			SgToastUtils.shortToast(this, "网络异常");
		}
		else if(result.error != 0)
		{
			SgToastUtils.shortToast(this, result.dsp);
		}
		else 
		{
			finish();
		}
	}
	
	/**
	 * Creates the GiftService lazily and reuses it for later calls, sets the token and orderNo,
	 * and sends both outcomes to mHandler with what = 1, so updateView alone decides how to report
	 * a failure.
	 */
	private void loadData()
	{
		if(mService == null)
		{
			mService = new GiftService();
		}
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("orderNo", mOrderNo);
		
		mService.giftPresentDetails(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel result) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel result) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Codes 1 and 3 are consumed here; any other code falls through to the default Handler
	 * dispatch.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) 
		{
			if(msg.what == 1)
			{
				updateView((SgModel) msg.obj);
			}else if(msg.what == 3){
				removeResult((SgModel) msg.obj);
			}else{
				super.dispatchMessage(msg);
			}
		};
	};

	/**
	 * Opens the payment screen for this order under request code 1005.
	 */
	private void onPay()
	{
		Intent intent = new Intent(this, SelectPayActivity.class);
		intent.putExtra("payOrderNo", mModel.orderNo);
		intent.putExtra("payMoney", "");//传递需要付款总钱数
		intent.putExtra("orderCount", 0);//订单张数
		startActivityForResult(intent, 1005);
	}
	
	/**
	 * Needs the loaded order's number, hence the early return while the details are still pending;
	 * the recipient list opens under request code 1006.
	 */
	private void openGiftCirculate()
	{
		if(mModel == null) return;
		Intent intent = new Intent(this, GiftCirculateActivity.class);
		intent.putExtra("orderNo", mModel.orderNo);
		startActivityForResult(intent, 1006);
	}
	
	/**
	 * Base binder for one product row: init must run after the row is inflated, so that the view
	 * lookups are done before the subclass's updateItemView fills them.
	 */
	public abstract class SingleProductItem
	{
		protected SimpleDraweeView mProductImage;
		protected TextView mTitle;
		protected TextView mPrice;
		protected TextView mQuantity;
		protected View mRoot;
		
		public SingleProductItem(View root)
		{
			mRoot = root;
		}
		
		public void init()
		{
			mProductImage = (SimpleDraweeView) mRoot.findViewById(R.id.image_1);
			mTitle = (TextView) mRoot.findViewById(R.id.title_text);
			mPrice = (TextView) mRoot.findViewById(R.id.price_text);
			mQuantity = (TextView) mRoot.findViewById(R.id.quantity_text);
			
			updateItemView();
		}
		
		public abstract void updateItemView();
	}
	
	
	/**
	 * Binds a GiftManifestItemModel to its row: the image path is made absolute before loading,
	 * the price gets a ￥ prefix and the quantity a × prefix, and a tap opens product details for
	 * the item's productId.
	 */
	public class SingleProductManifestItem extends SingleProductItem
	{
		private GiftManifestItemModel mModel;
		public SingleProductManifestItem(View root, GiftManifestItemModel model)
		{
			super(root);
			mModel = model;
		}
		
		@Override
		public void updateItemView()
		{
			SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.productImage1), mProductImage);
			mTitle.setText(mModel.showName());
			mPrice.setText("￥"+mModel.price);
			mQuantity.setText("×"+String.valueOf(mModel.quantity));
			
			mRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GiftPresentDetailsActivity.this, ProductDetailsActivity.class);
					intent.putExtra("productId", mModel.productId);
					startActivity(intent);
				}
			});
		}
	}
	
	
	/**
	 * Sends the delete request with the same token and orderNo as loadData; both outcomes go
	 * through mHandler as code 3 to removeResult.
	 */
	private void onRemove() {
		if(mService == null)
		{
			mService = new GiftService();
		}
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("orderNo", mOrderNo);
		
		mService.removePresentGift(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		});
	}
}
