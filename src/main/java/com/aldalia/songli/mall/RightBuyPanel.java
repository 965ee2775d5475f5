/*
 * Builds and runs the purchase panel of the product details screen. The panel view is inflated
 * lazily and shows a thumbnail, price and serial number, wrapped rows of color and size labels, a
 * quantity stepper and an add-to-cart button. setModel stores the shared SgProductDetailsModel and
 * redraws the panel. Label clicks, stepper taps and typing write the choice straight into that
 * model, then refresh this panel and ProductDetailsActivity.updateInfoView. The cart button checks
 * login and sends the model's product, color, size and quantity through SgShoppingCartService,
 * whose callbacks post to a Handler that shows a toast or opens login.
 */
package com.aldalia.songli.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductColorModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductSizeModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

import java.util.List;

public class RightBuyPanel {

	private Context mContext;
	private View mView;
	
	private ScrollView mScrollView;
	
	// 第一个菜单信息
	private View mVipTag;
	private ImageView mGuideImage;
	private TextView mPrice;
	private TextView mSerial;
	private RelativeLayout mColorLayout;
	private RelativeLayout mSizeLayout;
	
	/**
	 * The label currently highlighted in the color group. Click listeners compare against it to
	 * ignore a repeat click and to clear the old highlight. Each layout pass resets it to null,
	 * and it stays null when no label matches the model's colorId.
	 */
	private TextView mLastSelectColorLabel;
	private TextView mLastSelectSizeLabel;
	// 购买数量
	private LinearLayout mQuantity;
	private EditText mQuantityInput;
	private ImageButton mQuantityRelease;
	private ImageButton mQuantityAdd;
	
	private Paint mTextPaint;
	private SgDisplayImageOptions mRoundedImageOptions;
	
	// 当前使用的Model
	private SgProductDetailsModel mModel;
	
	private ProductDetailsActivity mParentActivity;
	
	// 加入购物车请求
	private SgShoppingCartService mShoppingCartService;
	
	/**
	 * Builds no widgets; inflation waits until getView or updateView calls initView.
	 */
	public RightBuyPanel(Context pcontext, ProductDetailsActivity act) {
		mContext = pcontext;
		mParentActivity = act;
	}
	
	protected void initView() {
		// Makes initView idempotent, so widgets are found and listeners attached only once however
		// often getView and updateView call it.
		if(mView != null)
			return ;
		
		// Inflated without a parent; the caller of getView decides where the panel is attached.
		mView = SgUtil.getView(R.layout.page_product_detail_style, null);
		View l_layout_1 = mView.findViewById(R.id.l_layout_1);
		mScrollView = (ScrollView) mView.findViewById(R.id.scrollView);
		
		mGuideImage = (ImageView) l_layout_1.findViewById(R.id.img_1);
		mVipTag = l_layout_1.findViewById(R.id.txt_1);
		mPrice = (TextView) l_layout_1.findViewById(R.id.txt_2);
		mSerial = (TextView) l_layout_1.findViewById(R.id.txt_3);
		
		mColorLayout = (RelativeLayout)mView.findViewById(R.id.r_layout_1);
		
		mSizeLayout = (RelativeLayout)mView.findViewById(R.id.r_layout_2);
		
		mQuantity = (LinearLayout)mView.findViewById(R.id.l_layout_3);
		mQuantityInput = (EditText)mQuantity.findViewById(R.id.edt_1);
		mQuantityRelease = (ImageButton)mQuantity.findViewById(R.id.imgBtn_1);
		mQuantityAdd = (ImageButton)mQuantity.findViewById(R.id.imgBtn_2);
		
		mQuantityAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateQuantity(1);
			}
		});
		
		mQuantityRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateQuantity(-1);
			}
		});
		
		mQuantityInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the setText in updateQuantity. Zero or a negative
				// number is stored as 1 but the box keeps its text, so typing "0" leaves "0" shown
				// while buyQuantity is 1. Empty or non-numeric text throws and leaves buyQuantity
				// as it was. Unlike the stepper, this does not refresh the parent activity.
				try
				{
					int typed = Integer.valueOf(s.toString());
					mModel.buyQuantity = typed <= 0 ? 1 : typed;
				}
				catch (NumberFormatException e)
				{
					// 输入为空或非数字时保留原数量
				}
			}
		});
		
		// Thumbnail images are drawn with 4dp rounded corners.
		SgRoundedBitmapDisplayer roundedBitmapDisplayer = new SgRoundedBitmapDisplayer(DPIUtil.dip2px(4));
		mRoundedImageOptions = new SgDisplayImageOptions().displayer(roundedBitmapDisplayer);
		
		mTextPaint = new Paint();
		mTextPaint.setTextSize(DPIUtil.dip2px(12));
		
		View style_add_2_car = mView.findViewById(R.id.style_add_2_car);
		style_add_2_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addShoppingCart();
			}
		});
	}
	
	/**
	 * Steps from the number shown in the box, not from the model, and treats unreadable text as 1.
	 * For example, "3" with -1 gives 2, "1" with -1 gives 0 and is clamped to 1, and an empty box
	 * with +1 gives 2. The model is written before setText, so the text watcher it fires stores
	 * the same value again. Needs setModel to have run, since mModel is dereferenced.
	 */
	public void updateQuantity(int val) {
		int n = 1;
		try
		{
			n = Integer.valueOf(mQuantityInput.getText().toString());
		}
		catch (Exception e)
		{
			
		}
		n += val;
		if(n <= 0)
			n = 1;
		
		mModel.buyQuantity = n;
		
		mQuantityInput.setText(String.valueOf(n));
		
		mModel.updateShowSelectText();
		
		mParentActivity.updateInfoView();
	}
	
	/**
	 * Measured text width plus 15dp of padding on each side, with a 64dp floor. At 1dp per px,
	 * 20px of text becomes 50 and is raised to 64, while 50px becomes 80. Callers then cap the
	 * result at the row width.
	 */
	private int getLabelWidth(Paint paint, String t) {
		int n = (int) paint.measureText(t);
		n += DPIUtil.dip2px(15) * 2;
		if(n <= DPIUtil.dip2px(64))
			n = DPIUtil.dip2px(64);
		return n;
	}
	
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the panel.
	 * Cart results are posted here as what=1. A null model means the request got no response,
	 * error 1 means the user must log in again, arg1 1 marks a failure callback, and anything
	 * else counts as success.
	 */
	private Handler mDataHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast happens before the switch, and obj can be null when the request produced no
			// model.
			SgModel model = (SgModel) msg.obj;
			switch (msg.what) {
			case 1:
				if(model == null)
				{
					SgToast.makeText(mContext, "添加失败,网络异常", Toast.LENGTH_LONG).show();
				}
				else if(model.error == 1)
				{
					showLoginActivity();
				}
				else if(msg.arg1 == 1)
				{
					SgToast.makeText(mContext, "添加失败", Toast.LENGTH_LONG).show();
				}
				else
				{
					SgToast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the label groups and refreshes the header. The quantity, label and cart handlers
	 * all read mModel, so they rely on this having been called first.
	 */
	public void setModel(SgProductDetailsModel aModel) {
		mModel = aModel;
		updateView();
		updateInfoView();
	}

	public View getView() {
		initView();
		return mView;
	}
	
	private void updateView() {
		if(mModel != null)
		{
			initView();
			
			// layoutColor clears and rebuilds the whole color group on each call, so the panel
			// ends up with a single set of color labels.
			for(int i = 0; i < mModel.colorList.size(); ++i) {
				layoutColor(mModel.colorList);
			}
			
			// Size labels come only from the first color's list, and get(0) needs colorList to
			// hold at least one entry.
			SgProductColorModel colorModel = mModel.colorList.get(0);
			
			// With no sizes, the size section is left as it was, neither filled nor hidden.
			if(colorModel.sizeList == null || colorModel.sizeList.size() == 0)
			{
				
			}
			else
			{
				layoutSize(colorModel.sizeList);
			}
		}
	}
	
	private void updateInfoView() {
		if(mModel != null)
		{
			// Uses the first image's small path, made absolute, so imageList must not be empty.
			SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(mModel.imageList.get(0).small), mGuideImage, mRoundedImageOptions);
			mPrice.setText("￥" + mModel.showPrice());
			mSerial.setText("编号:" + mModel.productSerial);
		}
	}
	
	private void layoutColor(List<SgProductColorModel> colorList) {
		mLastSelectColorLabel = null;

		mColorLayout.setVisibility(View.VISIBLE);
		
		int margin = DPIUtil.dip2px(9);
		
		((TextView)mColorLayout.findViewById(R.id.txt_1)).setText("颜色");
		
		LinearLayout container = (LinearLayout) mColorLayout.findViewById(R.id.l_layout_1);
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		
		// Label rows are capped at two thirds of the width reported by DPIUtil.getWidth().
		int maxRowWidth = DPIUtil.getWidth() * 2 / 3;
		
		// 创建rows
		LinearLayout rowContainer = new LinearLayout(mContext);
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(rowContainer, newLayoutParams);
		
		// 创建label
		int rowWidth = 0;
		int rowCount = 0;
		LinearLayout row = null;
		for(int i = 0; i < colorList.size(); ++i) {
			final SgProductColorModel model = colorList.get(i);
			TextView newLabel = (TextView) SgUtil.getView(R.layout.product_detail_color_size_label, null);
			
			int labelWidth = getLabelWidth(newLabel.getPaint(), model.colorName);
			if(labelWidth > maxRowWidth)
				labelWidth = maxRowWidth;
			
			newLabel.setText(model.colorName);
			newLabel.setTag(model);
			
			// Selection is by colorId equality with the model, so a model colorId that matches no
			// entry leaves every label unselected.
			boolean isSelected = (model.colorId == mModel.colorId ? true : false);
			newLabel.setSelected(isSelected);
			if(isSelected)
			{
				mLastSelectColorLabel = newLabel;
			}
			
			OnColorClickListener onClickListener = new OnColorClickListener(model);
			newLabel.setOnClickListener(onClickListener);
			
			// Wrapping works by resetting rowWidth to 0, which makes the next check open a new
			// row. The first label also opens a row because rowWidth starts at 0. With a 600px
			// cap, a 27px margin and 200px labels, rowWidth goes 227, then 454, and the third
			// label needs 654 > 600, so it wraps. The running width counts each label's trailing
			// margin.
			if((rowWidth + labelWidth) > maxRowWidth)
			{
				rowWidth = 0;
			}
			if(rowWidth == 0)
			{
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only rows after the first get a top margin, so the group has no gap above its
				// first row.
				if(rowCount > 0) {
					rowLayoutParams.topMargin = margin;
				}
				rowContainer.addView(row, rowLayoutParams);
				rowCount++;
			}
			
			LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(labelWidth, DPIUtil.dip2px(27));
			btnLayoutParams.rightMargin = margin;
			row.addView(newLabel, btnLayoutParams);
			
			rowWidth += labelWidth + margin;
		}
	}
	
	/**
	 * Same row-wrapping layout as layoutColor, but for sizes, with selection matched on sizeIndex
	 * instead of colorId.
	 */
	private void layoutSize(List<SgProductSizeModel> sizeList) {
		mLastSelectSizeLabel = null;
		
		mSizeLayout.setVisibility(View.VISIBLE);

		int margin = DPIUtil.dip2px(9);
		
		((TextView)mSizeLayout.findViewById(R.id.txt_1)).setText("尺码");
		
		LinearLayout container = (LinearLayout) mSizeLayout.findViewById(R.id.l_layout_1);
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		
		int maxRowWidth = DPIUtil.getWidth() * 2 / 3;
		
		// 创建rows
		LinearLayout rowContainer = new LinearLayout(mContext);
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(rowContainer, newLayoutParams);
		
		// 创建label
		int rowWidth = 0;
		int rowCount = 0;
		LinearLayout row = null;
		for(int i = 0; i < sizeList.size(); ++i) {
			final SgProductSizeModel model = sizeList.get(i);
			TextView newLabel = (TextView) SgUtil.getView(R.layout.product_detail_color_size_label, null);
			
			int labelWidth = getLabelWidth(newLabel.getPaint(), model.sizeName);
			if(labelWidth > maxRowWidth)
				labelWidth = maxRowWidth;
			
			newLabel.setText(model.sizeName);
			newLabel.setTag(model);
			
			boolean isSelected = (model.sizeIndex == mModel.sizeIndex ? true : false);
			newLabel.setSelected(isSelected);
			if(isSelected)
			{
				mLastSelectSizeLabel = newLabel;
			}
			
			OnSizeClickListener onClickListener = new OnSizeClickListener(model);
			newLabel.setOnClickListener(onClickListener);
			
			if((rowWidth + labelWidth) > maxRowWidth)
			{
				rowWidth = 0;
			}
			if(rowWidth == 0)
			{
				row = new LinearLayout(mContext);
				row.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(rowCount > 0) {
					rowLayoutParams.topMargin = margin;
				}
				rowContainer.addView(row, rowLayoutParams);
				rowCount++;
			}
			
			LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(labelWidth, DPIUtil.dip2px(27));
			btnLayoutParams.rightMargin = margin;
			row.addView(newLabel, btnLayoutParams);
			
			rowWidth += labelWidth + margin;
		}
	}
	
	/**
	 * Each color label gets its own listener holding that label's color entry.
	 */
	private class OnColorClickListener implements View.OnClickListener
	{
		public SgProductColorModel mColorModel;
		public OnColorClickListener(SgProductColorModel colorModel)
		{
			mColorModel = colorModel;
		}
		@Override
		public void onClick(View v) {
			// A click on the label that is already selected does nothing. Any other click moves
			// the highlight, writes colorId into the shared model, recomputes its selection text,
			// and refreshes both this header and the parent activity.
			if(v != mLastSelectColorLabel)
			{
				if(mLastSelectColorLabel != null)
					mLastSelectColorLabel.setSelected(false);
				mLastSelectColorLabel = (TextView) v;
				mLastSelectColorLabel.setSelected(true);
				
				mModel.colorId = mColorModel.colorId;
				mModel.updateShowSelectText();
				
				updateInfoView();
				
				mParentActivity.updateInfoView();
			}
		}
	};
	
	private class OnSizeClickListener implements View.OnClickListener
	{
		public SgProductSizeModel mSizeModel;
		public OnSizeClickListener(SgProductSizeModel sizeModel)
		{
			mSizeModel = sizeModel;
		}
		@Override
		public void onClick(View v) {
			// Works like the color listener but stores sizeIndex, which is the key that
			// addShoppingCart later uses to look up the size id.
			if(v != mLastSelectSizeLabel)
			{
				if(mLastSelectSizeLabel != null)
					mLastSelectSizeLabel.setSelected(false);
				mLastSelectSizeLabel = (TextView) v;
				mLastSelectSizeLabel.setSelected(true);
				
				mModel.sizeIndex = mSizeModel.sizeIndex;
				mModel.updateShowSelectText();
				
				updateInfoView();
				
				mParentActivity.updateInfoView();
			}
		}
	};
	
	/**
	 * A user who is not logged in is sent to the login screen and no request is made. One service
	 * instance is created on first use and reused for later clicks, with the parameters added
	 * again each time.
	 */
	private void addShoppingCart() {
		if(!LoginUserBase.hasLogin())
		{
			showLoginActivity();
		}
		else
		{
			if(mShoppingCartService == null)
				mShoppingCartService = new SgShoppingCartService();
			mShoppingCartService.addParam("token", LoginUserBase.getInstance().getToken());
			mShoppingCartService.addParam("pid", String.valueOf(mModel.productId));
			mShoppingCartService.addParam("cid", String.valueOf(mModel.colorId));
			if(mModel.hasSize())
			{
				// The size id is resolved from the selected sizeIndex. If nothing matches, a toast
				// asks for a size and the method returns without sending the request.
				SgProductSizeModel sizeModel = mModel.getSelectSizeIdBySizeIndex(mModel.sizeIndex);
				if(sizeModel == null)
				{
					SgToastUtils.shortToast(mParentActivity, "请选择尺码.");
					return ;
				}
				int sizeId = sizeModel.sizeId;
				mShoppingCartService.addParam("sid", String.valueOf(sizeId));
			}
			else
				mShoppingCartService.addParam("sid", "0");
			mShoppingCartService.addParam("q", String.valueOf(mModel.buyQuantity));
			mShoppingCartService.addParam("o", "1");
			
			// Success and failure both send what=1. A failure also sets arg1 to 1 so that the
			// handler can tell them apart.
			mShoppingCartService.add(new SgService.OnServiceListener() {
				@Override
				public void success(SgModel model) {
					// The callbacks may run off the main thread, so they only build a Message; the
					// toast and the login screen are handled on the thread the Handler is bound
					// to.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = model;
					mDataHandler.sendMessage(msg);
				}
				@Override
				public void failure(SgModel model) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 1;
					msg.obj = model;
					mDataHandler.sendMessage(msg);
				}
				
			});
		}
	}

	/**
	 * Started through the parent activity. It is used both before a request, when no login exists,
	 * and after one, when the response reports error 1.
	 */
	public void showLoginActivity() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		mParentActivity.startActivity(intent);
	}
}
