/*
 * Base fragment that builds its root view once, in onCreate through onCreateViews with the host
 * activity's inflater, and reuses it whenever the view is requested again. The host must be an
 * SgBaseActivity: onAttach stores it before onCreate runs, post calls go through it, and onResume
 * hands it the root view. onStop and onDestroyView detach the root view while remembering its
 * parent, and onStart puts it back there through add.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 碎片的基类,主要处理创建的过程
 */
public abstract class SgFragment extends Fragment {

    protected ViewGroup mParentView;
    protected View mRootView;
    /**
     * When false, onStop keeps the root view attached; onDestroyView still removes it.
     */
    protected boolean mNeedRemoveviewOnStop = true;
    protected Handler mHandler = new Handler();
    protected boolean mIsMoveTaskBack;
    /**
     * Set by removeView when it detaches the root view from a parent, and cleared by add once the
     * view is back.
     */
    protected boolean mIsStoped;

    public SgBaseActivity mThisActivity;

    /**
     * 运行post的方式
     * @param r 运行的方法
     */
    public void post(Runnable r) {
        // Without an attached activity, the fragment's own Handler runs the task; that Handler is
        // bound to the thread that constructed the fragment.
        if (this.mThisActivity != null)
            this.mThisActivity.post(r);
        else
            this.mHandler.post(r);
    }

    /**
     *运行postDelay的方式
     * @param r 运行的方法
     * @param delaymillis 延迟的时间
     */
    public void post(Runnable r, int delaymillis) {
        if (this.mThisActivity != null)
            this.mThisActivity.post(r, delaymillis);
        else
            this.mHandler.postDelayed(r, delaymillis);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is built only once per instance. If onCreateViews throws, the error is
        // logged and mRootView stays null, so onCreateView returns null.
        if (mRootView == null) {
            try {
                LayoutInflater inflater1 = mThisActivity.getLayoutInflater();
                mRootView = onCreateViews(inflater1, savedInstanceState);
            } catch (Throwable e) {
                Log.i("createView error", e.toString());
            }
        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must be an SgBaseActivity, since onResume dereferences mThisActivity.
            mThisActivity = (SgBaseActivity) activity;
        } catch (Exception e) {
            throw new IllegalStateException("Host activity must be an SgBaseActivity", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate instead of inflating, so the inflater and container
        // passed here are ignored.
        return mRootView;
    }

    public View onCreateViews(LayoutInflater inflater, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mNeedRemoveviewOnStop)
            removeView();
    }

    @Override
    public void onStart() {
        // Exceptions from super.onStart or add are swallowed.
        try {
            super.onStart();
            add();
        } catch (Exception ex) {
        }
    }


    @Override
    public void onResume() {
        // Needs mThisActivity from onAttach; the root view must be a ViewGroup for this cast.
        this.mThisActivity.setSubRootView((ViewGroup) mRootView);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, sets the support Fragment's private mChildFragmentManager field to null
        // by reflection; a missing or inaccessible field is ignored.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e1) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public String getPageParam() {
        return "";
    }

    public int getFragmentTextColor(int colorid) {
        // Returns 0 when the fragment is not added, since getResources needs an attached host.
        if (!isAdded()) return 0;
        return getResources().getColor(colorid);
    }

    public String getFragmentString(int resid) {
        if (!isAdded()) return "";
        return getString(resid);
    }


    /**
     * 添加到页面,并把备份的Parent赋值进RootView
     */
    public void add() {
        // Acts only after removeView has detached the view and while it still has no parent. The
        // view goes back into the parent that removeView saved, or into the parent of getView when
        // none was saved.
        if (mIsStoped && mRootView != null) {
            if (mRootView.getParent() == null) {
                if (mParentView != null) {
                    mParentView.removeView(mRootView);
                    mParentView.addView(mRootView);
                } else {
                    ViewGroup group = ((ViewGroup) getView().getParent());
                    if (group != null) {
                        group.removeView(mRootView);
                        group.addView(mRootView);
                    }
                }
                mIsStoped = false;
            }
        }
    }

    /**
     * 由于停止后可以重新再启用,所以这里不销毁mRootView,只是把该View移出
     */
    public void removeView() {
        try {
            if (mRootView != null) {
                // The parent is saved before removal so add can restore the view there; a view
                // without a parent leaves mIsStoped unchanged.
                mParentView = (ViewGroup) mRootView.getParent();
                if (mParentView != null) {
                    mIsStoped = true;
                    mParentView.removeView(mRootView);
                }
            }
        }catch(Exception ignored){}
    }

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean isMoveTaskBack() {
        return mIsMoveTaskBack;
    }

    public void setMoveTaskBack(boolean isMoveTaskBack) {
        mIsMoveTaskBack = isMoveTaskBack;
    }
}
