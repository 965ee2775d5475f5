/*
 * Shows up to four product thumbnails with rounded corners inside a LinearLayout of reusable item
 * views. loadImageWithUrlList is the entry point: it builds the item views once through init, then
 * on every call hides the slots past the end of the list. It binds each shown slot's image through
 * SgImageUtils with the shared display options.
 */
package com.calrevel.calrevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.common.SgRoundedBitmapDisplayer;

import java.util.List;

public class SgProductContainer extends LinearLayout {

    private static final String TAG = SgProductContainer.class.getSimpleName();
    private final int MAX_ITEM_COUNT = 4;
    private boolean mIsFirst = false;
    //记录当前组件最大只能展示几张图片
    private int maxItemCount = MAX_ITEM_COUNT;
    private Context mContext;
    /**
     * Shared by every slot; both constructors give it a displayer that rounds corners by 3 dp.
     */
    private SgDisplayImageOptions mDisplayImageOptions = new SgDisplayImageOptions();

    public SgProductContainer(Context context) {
        super(context);
        mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0F)));
        mContext = context;
    }

    public SgProductContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisplayImageOptions.displayer(new SgRoundedBitmapDisplayer(DPIUtil.dip2px(3.0F)));
        mContext = context;
    }

    /**
     * mIsFirst becomes true on the first call, so the slots are inflated only once and reused by
     * later loads; each slot starts hidden.
     */
    private void init() {
        if (!mIsFirst) {
            mIsFirst = true;
            this.removeAllViews();
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            for (int i = 0; i < maxItemCount; i++) {
                // Inflated without a parent, so each slot gets explicit wrap-content layout params
                // when it is added.
                RelativeLayout view = (RelativeLayout) mLayoutInflater.inflate(R.layout.fill_order_product_container, null);
                view.setVisibility(GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                this.addView(view, lp);
            }
        }
    }

    public void loadImageWithUrlList(List<String> imageUrl) {
        // A null or empty list hides the whole container and leaves the slots untouched.
        if (imageUrl == null || imageUrl.size() == 0) {
            this.setVisibility(GONE);
            return;
        }
        this.init();
        this.setVisibility(VISIBLE);
        // Hides the unused slots. With two URLs, slots 2 and 3 are hidden; with four or more this
        // loop does not run, and the next loop ignores any URL past the fourth.
        for (int i = imageUrl.size(); i < maxItemCount; i++) {
            this.getChildAt(i).setVisibility(GONE);
        }
        for (int i = 0; i < imageUrl.size() && i < maxItemCount; i++) {
            String url = imageUrl.get(i);
            RelativeLayout layout = (RelativeLayout) this.getChildAt(i);
            ImageView view = (ImageView) layout.findViewById(R.id.product_list_item_left_image);
            RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.product_list_item_left_no_stock);
            TextView otherStock = (TextView) layout.findViewById(R.id.product_list_item_left_other_stock);
            // The stock overlays are hidden on every bind, so a reused slot never keeps an overlay
            // from an earlier load.
            relativeLayout.setVisibility(GONE);
            otherStock.setVisibility(GONE);
            layout.setVisibility(VISIBLE);
            SgImageUtils.displayImage(url, view, mDisplayImageOptions);
        }
    }
}
