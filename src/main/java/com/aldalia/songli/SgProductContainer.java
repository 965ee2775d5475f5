/*
 * Shows up to four product images, each in a row inflated from a layout with its stock overlays
 * hidden and rounded corners of 3dp. The first non-empty loadImageWithUrlList call inflates
 * maxItemCount hidden child rows once. Each call then shows one child per URL, loads its image and
 * hides the unused children. A null or empty list hides the whole container.
 */
package com.aldalia.songli;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;

import java.util.List;

/**
 * 图形容器
 */
public class SgProductContainer extends LinearLayout {
    private static final String TAG = SgProductContainer.class.getSimpleName();
    private final int MAX_ITEM_COUNT = 4;
    private Context mContext;
    /**
     * Becomes true once the child rows have been inflated, which keeps init from inflating them
     * again.
     */
    private boolean mIsFirst = false;
    private SgDisplayImageOptions mDisplayImageOptions;
    private int maxItemCount = MAX_ITEM_COUNT;

    public SgProductContainer(Context context) {
        super(context);
        mDisplayImageOptions = new SgDisplayImageOptions();
        mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil
                .dip2px(3)));
        mContext = context;
    }

    public SgProductContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisplayImageOptions = new SgDisplayImageOptions();
        mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil
                .dip2px(3)));
        mContext = context;
    }

    /**
     * Runs its body only once and returns at once afterwards. Each child starts hidden, so only
     * slots filled by a later load become visible.
     */
    private void init() {

        if (mIsFirst) {

            return;
        } else {

            mIsFirst = true;

        }

        removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        for (int i = 0; i < maxItemCount; i++) {
            RelativeLayout layout = (RelativeLayout) mInflater.inflate(
                    R.layout.fill_order_product_container,null);
            layout.setVisibility(GONE);
            LayoutParams cparams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.addView(layout, cparams);
        }
    }

    public void loadImageWithUrlList(List<String> imageUrl) {

        // Returns before init, so a container that has only had empty lists never inflates rows.
        if (imageUrl == null || imageUrl.size() == 0) {
            setVisibility(GONE);
            return;
        }

        init();
        setVisibility(VISIBLE);
        int i;
        // Hides the slots past the URL count. With 2 URLs, slots 2 and 3 are hidden; with 6 URLs
        // the loop does not run and only the first 4 URLs are shown.
        for (i = imageUrl.size(); i < maxItemCount; i++) {
            this.getChildAt(i).setVisibility(GONE);
        }
        RelativeLayout layout;
        for (i = 0; i < imageUrl.size() && i < maxItemCount; i++) {
            String url = imageUrl.get(i);
            layout = (RelativeLayout) this.getChildAt(i);

            ImageView leftImageView = (ImageView) layout.findViewById(R.id.product_list_item_left_image);
            RelativeLayout leftStockView = (RelativeLayout) layout.findViewById(R.id.product_list_item_left_no_stock);
            TextView leftOtherStockView = (TextView) layout.findViewById(R.id.product_list_item_left_other_stock);
            // Child rows are reused across calls, so each shown row resets its stock overlays to
            // hidden.
            leftStockView.setVisibility(View.GONE);
            leftOtherStockView.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);

            SgImageUtils.displayImage(url, leftImageView,
                    mDisplayImageOptions);
        }
    }
}
