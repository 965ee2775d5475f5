/*
 * Fragment base that shows loading, empty or content by toggling three frames inside one root view
 * instead of replacing the layout. After the activity is created it hides content and shows
 * loading. Subclasses then post to mHandler with what = -1 (empty), 0, 1 or 2 (as in the activity
 * base) or 3 (show content only). Every toggle does nothing while mViewRoot is null, so a subclass
 * must set it before onActivityCreated for any state to appear. Tapping the empty frame shows
 * loading and calls loadData() again.
 */
package com.aldalia.songli.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldalia.songli.R;

public abstract class BaseFragment extends SuperFragment implements BaseListener {

    /**
     * Each frame stays null until its state is first shown; the null checks before isShown() guard
     * that case.
     */
    private FrameLayout mLlLoading;
    private FrameLayout mLlLoadEmpty;
    private FrameLayout mContentView;

    private void showContentView() {
        if (mViewRoot != null) {
            // Hides the other frames only if they are currently shown; isShown() also requires
            // every ancestor to be visible.
            if (mLlLoading != null && mLlLoading.isShown())
                mLlLoading.setVisibility(View.GONE);
            if (mLlLoadEmpty != null && mLlLoadEmpty.isShown())
                mLlLoadEmpty.setVisibility(View.GONE);
            // Looked up again on every call instead of being reused.
            mContentView = (FrameLayout) mViewRoot.findViewById(R.id.content_view);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    private void hideContentView() {
        if (mViewRoot != null) {
            mContentView = (FrameLayout) mViewRoot.findViewById(R.id.content_view);
            mContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Root view the subclass supplies; while it is null, every state method here does nothing.
     */
    public View mViewRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fragment's default returns null, so subclasses override this to supply a view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is hidden before loading is shown, so at first only the loading frame is
        // visible.
        hideContentView();
        initLoadingView();
    }


    /**
     * init Loading view
     */
    protected void initLoadingView() {
        if (mViewRoot != null) {
            if (mLlLoadEmpty != null && mLlLoadEmpty.isShown())
                mLlLoadEmpty.setVisibility(View.GONE);
            mLlLoading = (FrameLayout) mViewRoot.findViewById(R.id.include_loading);
            mLlLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * init empty view
     */
    protected void initEmptyView() {
        if (mViewRoot != null) {
            if (mLlLoading != null && mLlLoading.isShown())
                mLlLoading.setVisibility(View.GONE);
            mLlLoadEmpty = (FrameLayout) mViewRoot.findViewById(R.id.include_load_empty);
            mLlLoadEmpty.setVisibility(View.VISIBLE);
            // The listener is set again each time the empty state appears; a tap returns to
            // loading and requests data again.
            mLlLoadEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initLoadingView();
                    loadData();
                }
            });
        }
    }

    /**
     * Whether to display data
     */
    protected boolean isShow() {
        return true;
    }

    /**
     * Whether to display header view
     */
    protected boolean isShowHeaderView() {
        return false;
    }

    /**
     * Case -1 hides content before showing empty. The other cases call showContentView, which
     * hides whichever of loading or empty is up. Case 3 reveals content without calling any
     * subclass hook.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isShow())
                switch (msg.what) {
                    case -1:
                        hideContentView();
                        initEmptyView();
                        break;
                    case 0:
                        showContentView();
                        initView();
                        break;
                    case 1:
                        showContentView();
                        initView();
                        setData();
                        break;
                    case 2:
                        showContentView();
                        setData();
                        break;
                    case 3:
                        showContentView();
                        break;
                    default:
                        break;
                }
        }
    };
}
