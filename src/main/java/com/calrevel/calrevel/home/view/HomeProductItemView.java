/*
 * Lays out one product tile for a home-screen list by inflating a fixed layout into itself, then
 * binds a product item through setModel. Tapping the tile opens ProductDetailsActivity with the
 * item's mpId. As an ISgDisplayListener it supports hide and show: hideView drops the loaded
 * bitmap and its cached-url tag, and showView loads the image again. setModel has to run before
 * hideView or showView, because updateView is what assigns mModel, mBaseActivity and mImageView.
 */
package com.calrevel.calrevel.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrevel.calrevel.R;
import com.calrevel.calrevel.home.HomeUnits;
import com.calrevel.calrevel.mall.ProductDetailsActivity;
import com.ralvovia.sgframelibrary.frame.ISgDisplayListener;
import com.ralvovia.sgframelibrary.frame.SgBaseActivity;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListItemModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class HomeProductItemView extends LinearLayout implements ISgDisplayListener {

    private Context mContext;
    private View mRootView;
    private SgProductListItemModel mModel;

    private SgBaseActivity mBaseActivity;

    public HomeProductItemView(Context context) {
        this(context,null);
    }

    public HomeProductItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HomeProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        // With a root and attachToRoot set to true, inflate returns the root, so mRootView is this
        // view and the layout's children hang directly under it.
        mRootView =  LayoutInflater.from(mContext).inflate(R.layout.item_product_for_home_fragment,this,true);
    }

    /**
     * The activity is kept only so the click listener can start the details screen from it.
     */
    public void setModel(SgProductListItemModel model, SgBaseActivity baseActivity){
        mModel = model;
        mBaseActivity = baseActivity;
        updateView();
    }

    public SgProductListItemModel getModel(){
        return mModel;
    }

    private ImageView mImageView;

    protected void updateView(){
        // The listener is attached again on every setModel; each new one replaces the previous
        // one.
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent( getContext(), ProductDetailsActivity.class);
                Bundle b = new Bundle();
                // The item's mpId travels under the "productId" extra key.
                b.putInt("productId", mModel.mpId);
                newIntent.putExtras(b);
                mBaseActivity.startActivity(newIntent);
            }
        });
        mImageView = (ImageView) findViewById(R.id.main_product);
        // FIT_XY stretches the image to the view's bounds and ignores its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The model's image path goes through SgServiceConfig.convertPathToAbsolute before it is
        // handed to HomeUnits.displayImage.
        HomeUnits.displayImage(mImageView, SgServiceConfig.convertPathToAbsolute(mModel.mpImage1), true);
    }

    @Override
    public void hideView() {
        mImageView.setImageBitmap(null);
        // The image_last_url tag is cleared together with the bitmap, so a hidden tile keeps no
        // record of the image it showed.
        mImageView.setTag(R.id.image_last_url, null);
    }

    @Override
    public void showView(int left, int top) {
        // The image is reloaded from the same model path that updateView used.
        HomeUnits.displayImage(mImageView, SgServiceConfig.convertPathToAbsolute(mModel.mpImage1), true);
    }
}
