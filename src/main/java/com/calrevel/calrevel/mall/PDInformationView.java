/*
 * Shows a product's title, price and market price from an SgProductDetailsModel, using a layout
 * inflated as its only child, with placeholder text while no model is set. Every constructor runs
 * init, which builds the child and finds the three text views. setModel stores the model and
 * refreshes, and updateView can be called again after the model's fields change.
 */
package com.calrevel.calrevel.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.MTextView;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductDetailsModel;

public class PDInformationView extends LinearLayout {

    public PDInformationView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PDInformationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init();
    }

    public PDInformationView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        init();
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected SgProductDetailsModel mModel;

    protected View mSubRootView;
    protected MTextView mTitle;
    protected TextView mPrice;
    protected TextView mMarketPrice;

    /**
     * init runs from the constructors, so an overriding createView in a subclass runs before that
     * subclass's own fields are initialized. The layout it returns must contain all three ids used
     * below.
     */
    protected void init(){
        mLayoutInflater = LayoutInflater.from(mContext);
        mSubRootView = createView();
        addView(mSubRootView);
        mTitle = (MTextView)mSubRootView.findViewById(R.id.detail_desc_description);
        mPrice = (TextView)mSubRootView.findViewById(R.id.detail_price);
        mMarketPrice = (TextView)mSubRootView.findViewById(R.id.market_price);
        // These placeholders leave the market price as the layout defines it, whereas updateView
        // with a null model clears it.
        mTitle.setMText("正在加载...");
        mPrice.setText("暂时没有报价");
    }

    protected View createView(){
        return mLayoutInflater.inflate(R.layout.view_product_detail_info_desc,null);
    }

    public void updateView(){
        if(mModel == null){
            mTitle.setMText("正在加载...");
            mPrice.setText("暂时没有报价");
            mMarketPrice.setText("");
        }
        else{
            mTitle.setMText(mModel.showTitle());
            // Both prices get a ￥ prefix; if showPrice returns "12.00", the view shows "￥12.00".
            // The market price uses the raw marketPrice field, not a show method.
            mPrice.setText("￥" + mModel.showPrice());
            mMarketPrice.setText("￥"+mModel.marketPrice);
        }
    }

    public void setModel(SgProductDetailsModel model){
        mModel = model;
        updateView();
    }
}
