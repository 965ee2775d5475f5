/*
 * Keeps load-more state in mLoading and mNoMore and shows it as the footer text. The footer being
 * attached to the window is the trigger. Callers must end each load with setEndToLoadMore or
 * setEndNoMore; otherwise the footer stays in the loading state and never fires again.
 */
package com.ll.libraryll.baserecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A RecyclerView whose WrapAdapter gets a footer once a load-more listener is set. Each time the
 * footer comes into view while idle, onLoadMore fires once; setEndToLoadMore makes it ready
 * again and setEndNoMore stops it.
 */
public class RecyclerViewWithFooter extends RecyclerView {

    private final TextView mFooter;
    private OnLoadMoreListener mListener;
    private boolean mLoading;
    private boolean mNoMore;

    public RecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        // 12dp in pixels, e.g. 24 at density 2.0.
        int p = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(p, p, p, p);
        mFooter.setText("加载更多");
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
        setEndToLoadMore();
        if (getAdapter() instanceof WrapAdapter) {
            ((WrapAdapter) getAdapter()).setFooterView(mFooter);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Covers an adapter set after the listener; setOnLoadMoreListener covers the other order.
        if (mListener != null && adapter instanceof WrapAdapter) {
            ((WrapAdapter) adapter).setFooterView(mFooter);
        }
    }

    public void setEndToLoadMore() {
        mLoading = false;
        mNoMore = false;
        mFooter.setText("加载更多");
    }

    public void setEndNoMore() {
        mLoading = false;
        mNoMore = true;
        mFooter.setText("没有更多了");
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (child == mFooter && mListener != null && !mLoading && !mNoMore) {
            // Set before posting, so a re-attach of the footer during scrolling queues no second
            // load.
            mLoading = true;
            mFooter.setText("正在加载…");
            // Posted, so the listener runs after this attach callback returns rather than inside
            // the layout that attached the footer.
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onLoadMore();
                }
            });
        }
    }
}
