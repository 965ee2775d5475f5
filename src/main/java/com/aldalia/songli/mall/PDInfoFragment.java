/*
 * Shows the main page of a product's details inside a scroll view: a top image view, an
 * information view and a toolbar line with the current buy info. As a
 * SgFlipPageLayout.PageController it never allows paging down, and it allows paging up only once
 * the scroll view has reached its bottom. setParentActivity must be called before the toolbar is
 * tapped. setModel must come after onCreateView, since it writes into the views found there.
 */
package com.aldalia.songli.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgFlipPageLayout;
import com.ralvovia.sgframelibrary.frame.SgTopImageView;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;

public class PDInfoFragment extends Fragment implements SgFlipPageLayout.PageController {

	private View mView;

	/**
	 * Set by setParentActivity; a tap on the toolbar opens this activity's right panel.
	 */
	protected ProductDetailsActivity mParentActivity;

	private ScrollView mScrollView;
	private SgTopImageView mTopImageView;
	private PDInformationView mInformationView;
	protected TextView mTextBuyinfo;

	private ImageView mPullUp_img_1;
	private TextView mPullUp_txt_1;
	private SgProductDetailsModel mModel;

	public void setParentActivity(ProductDetailsActivity activity) {
		mParentActivity = activity;
	}

	@Override
	public boolean allowPageDown() {
		return false;
	}

	@Override
	public boolean allowPageUp() {
		// Before onCreateView there is no scroll view, so paging up is refused.
		if (mScrollView != null) {
			// Compares the bottom of the visible area with the content height: scrolled 600 with a
			// height of 800 over content of 1400 gives 1400, which reaches the end and allows
			// paging up.
			int scrollViewHideHeight = mScrollView.getScrollY() + mScrollView.getHeight();
			return scrollViewHideHeight >= mScrollView.getChildAt(0).getMeasuredHeight();
		}
		return false;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent; the fragment returns it as its view.
		mView = inflater.inflate(R.layout.page_product_detail_main, null);
		mScrollView = (ScrollView) mView.findViewById(R.id.product_scrollview);
		mTopImageView = (SgTopImageView) mView.findViewById(R.id.detail_topimg_layout);
		mInformationView = (PDInformationView) mView.findViewById(R.id.detail_infomation_layout);

		View product_toolbar = mView.findViewById(R.id.product_toolbar);

		TextView text_btn = (TextView) mView.findViewById(R.id.text_btn);
		mTextBuyinfo = (TextView) mView.findViewById(R.id.text_buyinfo);

		// product_toolbar
		product_toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mParentActivity.openRightPanel();
			}
		});

		text_btn.setText("已选");
		// Buy info starts empty and is filled once a model is set.
		mTextBuyinfo.setText("");

		initPullUpView();
		return mView;
	}

	private void initPullUpView() {
		View product_pull_up_show_detail = mView.findViewById(R.id.product_pull_up_show_detail);
		mPullUp_img_1 = (ImageView) product_pull_up_show_detail.findViewById(R.id.img_1);
		mPullUp_txt_1 = (TextView) product_pull_up_show_detail.findViewById(R.id.txt_1);
		product_pull_up_show_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Hands the model to the top image and information views and shows its buy info; all three
	 * views come from onCreateView.
	 */
	private void updateView() {
		mTopImageView.setModel(mModel);
		mInformationView.setModel(mModel);
		mTextBuyinfo.setText(mModel.showBuyInfo());
	}
	
	/**
	 * Refreshes the information view from the model it already holds, and the buy info text,
	 * without passing a new model.
	 */
	public void updateInfoView() {
		mInformationView.updateView();
		mTextBuyinfo.setText(mModel.showBuyInfo());
	}

	public void setModel(SgProductDetailsModel model) {
		mModel = model;
		updateView();
	}
}
