/*
 * FrameLayout that swaps its content for a loading view: showLoading hides every other child and
 * shows the loading view on top, and hideLoading hides the loading view again and shows all other
 * children.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvovia.sgframelibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义加载动画,提供显示和隐藏两种状态,显示时加载动画会放在Front
 */
public class SgLoadingView2 extends FrameLayout {
    public static int HIDE_LOADING = 1;
    public static int SHOW_LOADING = 0;


    /**
     * Inflated on the first showLoading and reused afterwards; mLoadingViewList holds it so
     * hideLoading can tell it apart from content children.
     */
    private View mLoadingView;
    private int mState = HIDE_LOADING;
    private List<View> mLoadingViewList = new ArrayList<>();
    public SgLoadingView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SgLoadingView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SgLoadingView2(Context context) {
        this(context, null);
    }

    public final void showLoading() {
        mState = SHOW_LOADING;
        if (mLoadingView == null) {
            mLoadingView = View.inflate(getContext(), R.layout.view_loading, null);
            mLoadingViewList.add(mLoadingView);
        }
        boolean bFind = false;
        // Content children are only set to GONE, not removed, so hideLoading can show them again.
        for(int i = 0;i<getChildCount();i++){
            View childView = getChildAt(i);
            if (childView != mLoadingView) {
                childView.setVisibility(GONE);
            }else{
                bFind = true;
                childView.setVisibility(VISIBLE);
            }
        }
        if (bFind) {
            mLoadingView.bringToFront();
        }
        // On first use, or after it has been removed from this layout, the loading view is added
        // to fill the container and be centred.
        if (!bFind) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            addView(mLoadingView, params);
            mLoadingView.setVisibility(VISIBLE);
        }
    }



    public void hideLoading() {
        mState = HIDE_LOADING;
        for(int i = 0;i<getChildCount();i++){
            View childView = getChildAt(i);
            // 除去动画元素,其他的View显示即可
            if (mLoadingViewList.contains(childView)) {
                childView.setVisibility(GONE);
            } else {
                // Every other child becomes VISIBLE, including children that were already GONE
                // before showLoading, because their earlier visibility is not saved.
                childView.setVisibility(VISIBLE);
            }
        }
    }



}
