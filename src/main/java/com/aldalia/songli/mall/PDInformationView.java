/*
 * A LinearLayout that inflates one product-info layout and fills its title, price, market price
 * and serial row from a product details model. Each constructor stores the context and then calls
 * init, which inflates the layout, adds it as the only child, finds the child views and shows
 * loading placeholders with the serial row hidden. setModel stores the model and redraws through
 * updateView; a null model puts the view back into the placeholder state.
 */
package com.aldalia.songli.mall;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.MTextView;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;

/**
 * 产品见面价格显示界面
 */

public class PDInformationView extends LinearLayout {

	protected MTextView mTitle;

	protected Context mContext;

	protected TextView mPrice;

	protected TextView mMarketPrice;

	protected SgProductDetailsModel mModel;

	protected LayoutInflater mLayoutInflater;
	protected View mSubRootView;
	protected View mSerialLayout;

	public PDInformationView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public PDInformationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PDInformationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	protected void init() {
		mLayoutInflater = LayoutInflater.from(mContext);
		// createView depends on mLayoutInflater being set on the line before; an override must
		// return a layout holding the same ids, or the lookups below fail.
		mSubRootView = createView();
		addView(mSubRootView);

		mTitle = (MTextView) mSubRootView.findViewById(R.id.detail_desc_description);
		mPrice = (TextView) mSubRootView.findViewById(R.id.detail_price);
		mMarketPrice = (TextView) mSubRootView.findViewById(R.id.market_price);
		mTitle.setMText("正在加载...");
		mPrice.setText("暂时没有报价");
		mSerialLayout =  mSubRootView.findViewById(R.id.detail_desc_serial_layout);
		mSerialLayout.setVisibility(View.GONE);
	}

	protected View createView() {
		// Inflating with a null parent drops the root's layout_* attributes, so addView in init
		// gives it default LinearLayout params.
		return mLayoutInflater.inflate(R.layout.view_product_detail_info_desc, null);
	}

	public void updateView() {
		if (mModel == null) {
			mTitle.setMText("正在加载...");
			mPrice.setText("暂时没有报价");
			mMarketPrice.setText("");
			mSerialLayout.setVisibility(View.GONE);
		} else {
			mTitle.setMText(mModel.showTitle2());
			mPrice.setText("￥" + mModel.showPrice());
			mMarketPrice.setText("￥"+mModel.marketPrice);
			if (TextUtils.isEmpty(mModel.productSerial)) {
				mSerialLayout.setVisibility(View.GONE);
			} else {
				mSerialLayout.setVisibility(View.VISIBLE);
				TextView tv = (TextView) mSerialLayout.findViewById(R.id.serial_value);
				tv.setText(mModel.productSerial);
			}
		}
	}

	public void setModel(SgProductDetailsModel model) {
		mModel = model;
		updateView();
	}

}
