/*
 * Shows one gift pick-up order. The order number arrives as the "orderNo" intent extra, and each
 * onResume asks GiftService for its details using the login token. Both service callbacks post a
 * Message to mHandler, so results are handled on the thread that created the activity. Code 1 goes
 * to handleData, which stores the model and fills the screen through updateView; code 3 goes to
 * removeResult. The title-bar button offers deletion only for some order states, and a successful
 * removal closes the screen.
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
import com.aldalia.songli.model.gifts.GiftPickUpGoodsDetailsModel;
import com.aldalia.songli.service.GiftService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class GiftPickUpGoodsDetailsActivity extends SgActivity {

	private String mOrderNo;
	/**
	 * Stays null until the first successful load, and updateView dereferences it without a check,
	 * so updateView is only reached from handleData after this is assigned.
	 */
	private GiftPickUpGoodsDetailsModel mModel;
	private GiftService mService;
	private LayoutInflater mLayoutInflater;
	private View mOrderInfo;
	private View mOrderLogisticsCompany;
	private View mOrderLogisticsNumber;
	private LinearLayout mManifestItemList;
	/**
	 * The handler routes by code: 1 carries a detail-load result and 3 carries a removal result.
	 * Any other code falls through to the default dispatch.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(msg.what == 1){
				handleData((SgModel)msg.obj);
			}
			else if(msg.what == 3){
				removeResult((SgModel)msg.obj);
			}
			else{
				super.dispatchMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_pickup_goods_details);
		// Kept for addManifestItemView, which inflates one row per manifest item.
		mLayoutInflater = LayoutInflater.from(this);
		// These three rows share a label/value layout. Only item_label is set here; item_value is
		// filled in updateView once data arrives.
		mOrderInfo = findViewById(R.id.order_info);
		mOrderLogisticsCompany = findViewById(R.id.order_logistics_company);
		mOrderLogisticsNumber = findViewById(R.id.order_logistics_number);
		((TextView)mOrderInfo.findViewById(R.id.item_label)).setText("订单号");
		((TextView)mOrderLogisticsCompany.findViewById(R.id.item_label)).setText("快递公司");
		((TextView)mOrderLogisticsNumber.findViewById(R.id.item_label)).setText("快递单号");
		if(getIntent() != null){
			// If the extra is absent, mOrderNo stays null and is still sent as the "orderNo"
			// parameter.
			mOrderNo = getIntent().getStringExtra("orderNo");
		}
		mManifestItemList = (LinearLayout) findViewById(R.id.manifest_item_list);

		((TextView) findViewById(R.id.titleText)).setText("提货详情");
		ImageView title_back = (ImageView) this.findViewById(R.id.title_back);
		this.setTitleBack(title_back);
	}

	private void updateView() {
		TextView tv;
		tv = (TextView) mOrderInfo.findViewById(R.id.item_value);
		tv.setText(mModel.orderNo);
		
		tv = (TextView) mOrderLogisticsCompany.findViewById(R.id.item_value);
		tv.setText(mModel.logisticsCompany);
		
		tv = (TextView) mOrderLogisticsNumber.findViewById(R.id.item_value);
		tv.setText(mModel.logisticsNumber);
		
		tv = (TextView) findViewById(R.id.textview_receiver_name_content);
		tv.setText(mModel.consignee);

		tv = (TextView) findViewById(R.id.textview_receiver_mobile_content);
		tv.setText(mModel.phone);

		tv = (TextView) findViewById(R.id.textview_receiver_address_content);
		tv.setText(mModel.address);
		
		updateManifestItemList();

		Button btn = (Button) findViewById(R.id.titleRightButton);
		// Deletion is offered only when state is neither 0 nor 1; for example, state 2 shows the
		// button and state 0 hides it. The else branch sets GONE explicitly because a later reload
		// may change the state.
		if (mModel.state != 0 && mModel.state != 1) {
			btn.setText("删除");
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onRemove();
				}});
		}
		else{
			btn.setVisibility(View.GONE);
		}
	}
	
	private void addManifestItemView(GiftManifestItemModel model){
		// The row is inflated with no parent and then attached. The holder is stored as the tag,
		// and init runs last so the row's views are looked up and bound.
		View view = mLayoutInflater.inflate(R.layout.item_gift_manifest, null);
		SingleProductManifestItem item = new SingleProductManifestItem(view, model);
		mManifestItemList.addView(view);
		view.setTag(item);
		item.init();
	}
	
	private void updateManifestItemList(){
		// Rows are cleared first because loadData runs on every onResume; without this, each
		// reload would append a duplicate set of rows.
		mManifestItemList.removeAllViews();
		if(mModel == null || mModel.manifestList == null || mModel.manifestList.getCount() == 0){
			return;
		}
		for(int i = 0; i < mModel.manifestList.getCount(); i++){
			addManifestItemView(mModel.manifestList.getItem(i));
		}
	}
	
	/**
	 * The constructor only stores the root view. The view fields stay null until init looks them
	 * up, and init then calls the subclass's updateItemView to bind data.
	 */
	public abstract class SingleProductItem{
		protected View mRoot;
		protected SimpleDraweeView mProductImage;
		protected TextView mTitle;
		protected TextView mPrice;
		protected TextView mQuantity;
		public SingleProductItem(View view){
			mRoot = view;
		}
		public void init(){
			mProductImage = (SimpleDraweeView) mRoot.findViewById(R.id.image_1);
			mTitle = (TextView) mRoot.findViewById(R.id.title_text);
			mPrice = (TextView) mRoot.findViewById(R.id.price_text);
			mQuantity = (TextView) mRoot.findViewById(R.id.quantity_text);
			updateItemView();
		}
		public abstract void updateItemView();
	}
	
	public class SingleProductManifestItem extends SingleProductItem{
		/**
		 * This is the manifest item for this one row, and it shadows the activity's order model of
		 * the same name.
		 */
		private GiftManifestItemModel mModel;
		
		public SingleProductManifestItem(View view, GiftManifestItemModel model){
			super(view);
			mModel = model;
		}
		
		@Override
		public void updateItemView(){
			SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.productImage1), mProductImage);
			mTitle.setText(mModel.showName());
			// The price is shown as received, after the currency sign. The quantity is prefixed
			// with a multiplication sign, so 3 displays as ×3.
			mPrice.setText("￥" + mModel.price);
			mQuantity.setText("×" + String.valueOf(mModel.quantity));
			mRoot.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(GiftPickUpGoodsDetailsActivity.this, ProductDetailsActivity.class);
					// Tapping a row opens the product page for that item's productId.
					intent.putExtra("productId", mModel.productId);
					startActivity(intent);
				}
				
			});
		}
	}
	
	private void handleData(SgModel model) {
		// A null model means no response arrived, so a generic network message is shown. A
		// non-zero error shows the server's dsp text instead.
		if (model == null) {
			SgToastUtils.shortToast(this, "网络异常");
		} else if (model.error != 0) {
			SgToastUtils.shortToast(this, model.dsp);
		} else {
			mModel = (GiftPickUpGoodsDetailsModel) model;
			updateView();
		}
	}
	
	private void removeResult(SgModel model){
		if (model == null) {
			SgToastUtils.shortToast(this, "网络异常");
		} else if (model.error != 0) {
			SgToastUtils.shortToast(this, model.dsp);
		} else {
			// Removal succeeded, so the screen closes.
			finish();
		}
	}

	private void loadData() {
		// One service instance is created lazily and reused by both loadData and onRemove;
		// parameters are added again before each request.
		if (mService == null) {
			mService = new GiftService();
		}

		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("orderNo", mOrderNo);
		
		// Success and failure both post code 1, so handleData tells the outcomes apart only by the
		// model's null state and error field.
		mService.loadPickUpGoodsDetails(new SgService.OnServiceListener(){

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
			}});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloading on every resume refreshes the order after returning from another screen.
			// Any exception thrown while starting the request is swallowed.
			loadData();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Sends the same token and order number as loadData. The result comes back as code 3, and
	 * removeResult closes the screen on success.
	 */
	private void onRemove(){
		if (mService == null) {
			mService = new GiftService();
		}

		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("orderNo", mOrderNo);
		mService.removePickUpGoods(new SgService.OnServiceListener(){

			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}});
	}
}
