/*
 * Shows the main page of the product details screen: a scroll view with top images and an
 * information view, a bottom toolbar that opens the parent activity's right panel, and a pull-up
 * area. As a PageController for SgFlipPageLayout, it allows paging up only when the scroll view is
 * at its bottom and never allows paging down. setParentActivity and onCreateView must both happen
 * before the toolbar is tapped or setModel or updateInfoView is called, because those use the
 * views and the parent activity.
 */
package com.calrevel.calrevel.mall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.SgFlipPageLayout;
import com.ralvovia.sgframelibrary.frame.SgTopImageView;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;

public class PDInfoFragment  extends Fragment implements SgFlipPageLayout.PageController{

    public void setParentActivity(ProductDetailsActivity parentActivity) {
        this.mParentActivity = parentActivity;
    }

    protected ProductDetailsActivity mParentActivity;
    protected TextView mTextBuyinfo;

    /**
     * Paging up is allowed once the visible bottom reaches the content's height. For example,
     * scrollY 600 plus height 800 gives 1400, which meets a child measured at 1400, so the result
     * is true. Before onCreateView the scroll view is null and the result is false.
     */
    @Override
    public boolean allowPageUp() {
        boolean showPullUp = false;
        if( mScrollView != null ){
            int scrollViewY = mScrollView.getScrollY();
            int scrollViewHeight = mScrollView.getHeight();
            if( scrollViewY + scrollViewHeight >= mScrollView.getChildAt(0).getMeasuredHeight() )
                showPullUp = true;
        }
        return showPullUp;
    }

    @Override
    public boolean allowPageDown() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private ScrollView mScrollView;
    private SgTopImageView mTopImageView;
    private PDInformationView mInformationView;

    private View mView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.page_product_detail_main,null);
        mScrollView = (ScrollView)mView.findViewById(R.id.product_scrollview);
        mTopImageView = (SgTopImageView)mView.findViewById(R.id.detail_topimg_layout);
        mInformationView = (PDInformationView)mView.findViewById(R.id.detail_infomation_layout);

        //下边的浮动的条
        final View product_toolbar = mView.findViewById(R.id.product_toolbar);
        final TextView text_btn = (TextView) mView.findViewById(R.id.text_btn);
        mTextBuyinfo = (TextView) mView.findViewById(R.id.text_buyinfo);

        product_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on setParentActivity having been called earlier; otherwise
                // mParentActivity is null at the time of the tap.
                mParentActivity.openRightPanle();
            }
        });
        text_btn.setText("已选");
        // The buy-info text stays empty until setModel fills it from showBuyInfo.
        mTextBuyinfo.setText("");

        initPullUpView();
        return mView;
    }

    private ImageView mPullUp_img_1;
    private TextView mPullUp_txt_1;
    private void initPullUpView(){
        View product_pull_up_show_detail =  mView.findViewById(R.id.product_pull_up_show_detail);
        mPullUp_img_1 = (ImageView)product_pull_up_show_detail.findViewById(R.id.img_1);
        mPullUp_txt_1 = (TextView)product_pull_up_show_detail.findViewById(R.id.txt_1);

        product_pull_up_show_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void updateView(){
        // The top images, the information view and the buy-info text all read from the same
        // mModel.
        mTopImageView.setModel(mModel);
        mInformationView.setModel(mModel);
        mTextBuyinfo.setText(mModel.showBuyInfo());
    }

    /**
     * Refreshes only the information view and the buy-info text, and leaves the top images alone.
     * mModel must already be set by setModel.
     */
    public void updateInfoView(){
        mInformationView.updateView();
        mTextBuyinfo.setText(mModel.showBuyInfo());
    }

    private SgProductDetailsModel mModel;
    public void setModel(SgProductDetailsModel model){
        mModel = model;
        updateView();
    }

}
