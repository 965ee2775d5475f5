/*
 * Shows a received gift, identified by the "tn" intent extra, by loading its details through
 * GiftService and letting the user accept the gift or delete it. Every service reply, success or
 * failure, is posted to mHandler with a code: 1 for details, 2 for acceptance and 3 for deletion,
 * which route to updateView, completeReceivedResult or removeResult. updateView keeps the reply in
 * mModel and picks the actions from its state: state 1 shows a confirm button, and any other state
 * shows a delete button in the title bar. Acceptance goes through a confirmation dialog, and a
 * successful acceptance reloads the details so the screen shows the new state.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.mall.ProductDetailsActivity;
import com.aldalia.songli.model.gifts.GiftManifestItemModel;
import com.aldalia.songli.model.gifts.GiftReceivedDetailsModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class GiftReceivedDetailsActivity extends SgActivity {
	private LayoutInflater mLayoutInflater;
	/**
	 * Tracking number from the "tn" extra; it is shown as the order row's label and sent with the
	 * details and delete requests.
	 */
	private String mTrackingNumber;
	private View mOrderLayout;
	private View mGiverLayout;
	private TextView mWishesText;
	private LinearLayout mManifestItemList;
	private RelativeLayout mButtonsLayout;
	
	private GiftReceivedDetailsModel mModel;
	
	private GiftService mService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayoutInflater = LayoutInflater.from(this);
		
		setContentView(R.layout.activity_gift_received_details);
		
		if(getIntent() != null)
		{
			mTrackingNumber = getIntent().getStringExtra("tn"); 
		}
		
		mOrderLayout = findViewById(R.id.order_layout);
		mGiverLayout = findViewById(R.id.giver_layout);
		mWishesText = (TextView)findViewById(R.id.wishes_text);
		mManifestItemList = (LinearLayout)findViewById(R.id.manifest_item_list);
		mButtonsLayout = (RelativeLayout)findViewById(R.id.buttons_layout);
		
		//订单号
		{
			// Placeholder texts stay in place until the details arrive: a fixed status text on the
			// order row and an empty giver name.
			TextView label = (TextView)mOrderLayout.findViewById(R.id.item_label);
			label.setText(mTrackingNumber);
			TextView value = (TextView)mOrderLayout.findViewById(R.id.item_value);
			value.setText("未知状态");
		}
		
		//送礼人
		{
			TextView label = (TextView)mGiverLayout.findViewById(R.id.item_label);
			label.setText("送礼人");
			TextView value = (TextView)mGiverLayout.findViewById(R.id.item_value);
			value.setText("");
		}
		
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("礼单详情");
		
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);
		
		// Replies come back through mHandler's queue, so updateView runs only after onCreate has
		// finished building the placeholders above.
		loadData();
	}
	
	/**
	 * Handles the details reply: null shows a network-error toast, a nonzero error shows the
	 * server's dsp text, and otherwise the reply is cast to GiftReceivedDetailsModel and fills the
	 * status, giver, wishes and manifest.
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
			mModel = (GiftReceivedDetailsModel)result;
			{
				TextView v = (TextView)mOrderLayout.findViewById(R.id.item_value);
				v.setText(mModel.stateText);
			}
			
			{
				TextView v = (TextView)mGiverLayout.findViewById(R.id.item_value);
				v.setText(mModel.giverName);
			}
			
			{
				TextView v = (TextView)findViewById(R.id.wishes_text);
				v.setText(mModel.wishes);
			}
			
			updateManifestItemList();
			
			// State 1 shows the confirm button and hides nothing in the title bar; any other state
			// hides the buttons layout and wires the title-bar button as delete instead, replacing
			// any listener set by an earlier reply.
			if(mModel.state == 1)
			{
				mButtonsLayout.setVisibility(View.VISIBLE);
				Button btn = (Button)findViewById(R.id.confirm_btn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						completeReceived();
					}
				});
			}
			else
			{
				mButtonsLayout.setVisibility(View.GONE);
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
		}
	}
	
	/**
	 * Inflates a row without a parent, appends it, tags it with its binder, then calls init so
	 * that the row's child views are looked up and filled.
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
		// Cleared first, because a reload after acceptance calls this again and would otherwise
		// add a second copy of every row.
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
	 * Called from onCreate and again after a successful acceptance; it reuses the lazily created
	 * service and routes both outcomes to updateView as code 1.
	 */
	private void loadData()
	{
		if(mService == null)
		{
			mService = new GiftService();
		}
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("tn", mTrackingNumber);
		
		mService.receivedGiftDetails(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * The default dispatch runs first and the code is matched afterwards; codes outside 1 to 3 get
	 * only the default handling.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if(msg.what == 1)
			{
				updateView((SgModel) msg.obj);
			} else if(msg.what == 2){
				completeReceivedResult((SgModel) msg.obj);	
			} else if(msg.what == 3){
				removeResult((SgModel) msg.obj);
			}
		};
	};
	
	/**
	 * Sends the delete request with the token and tracking number; both outcomes reach
	 * removeResult as code 3.
	 */
	private void onRemove() {
		if(mService == null)
		{
			mService = new GiftService();
		}
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("tn", mTrackingNumber);
		
		mService.removeReceivedGift(new SgService.OnServiceListener() {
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
	
	/**
	 * On success the activity finishes; a null reply or a nonzero error only shows a toast and
	 * leaves the screen open.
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
	 * On success this reloads the details instead of finishing, so the state text and the choice
	 * between the confirm and delete buttons are refreshed from the server.
	 */
	private void completeReceivedResult(SgModel result)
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
			loadData();
		}
	}
	
	/**
	 * Sends the accept request with the login token; both outcomes come back through mHandler as
	 * code 2.
	 */
	private void handleCompleteReceived()
	{
		if(mService == null)
		{
			mService = new GiftService();
		}
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		
		mService.receivedGift(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 2;
				mHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel result) {
				Message msg = new Message();
				msg.obj = result;
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Asks for confirmation first: the listener set with setLeft only dismisses the dialog, while
	 * the one set with setNegClickListener dismisses it and then calls handleCompleteReceived.
	 */
	private void completeReceived()
	{
		final SgDialog dialog = SgDialogFactory.showDialog(this, "确定收取对方礼物吗？", "取消", "确定");
		
		dialog.setLeft(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setNegClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				handleCompleteReceived();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Base binder for one product row; init must be called after inflation so that the view
	 * lookups are done before the subclass's updateItemView uses them.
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
	 * Fills a manifest row: the image path is made absolute before loading, the price is prefixed
	 * with ￥ and the quantity with ×, and a tap opens the product details for the item's
	 * productId.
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
					Intent intent = new Intent(GiftReceivedDetailsActivity.this, ProductDetailsActivity.class);
					intent.putExtra("productId", mModel.productId);
					startActivity(intent);
				}
			});
		}
	}
}
