/*
 * Extends SgBaseActivity with back navigation that can return to a home page. onCreate reads the
 * isFromNF intent extra into mIsFromNF. The title back button (onTitleBack) and the hardware back
 * key (onKeyDown) follow the same order. First removeGuideView gets a chance to consume the
 * action. Then the activity either goes back normally or, when opened with isFromNF, finishes and
 * goes back or calls SgCommonUtil.backToHomePage depending on MainIsRun.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralvovia.sgframelibrary.common.SgCommonUtil;
import com.ralvovia.sgframelibrary.common.SgSoftReference;

/**
 * 对Activity功能扩展 1，添加返回按钮支持
 */
@SuppressWarnings("deprecation")
public class SgActivity extends SgBaseActivity {

    private ImageView mTitleBack;

    private SgSoftReference<Activity> softReference;

    public void setTitleBack(ImageView titleBack) {
        setTitleBack(titleBack, null);
    }

    /**
     * Makes the view visible and wires its click to run the optional runnable first and then
     * onTitleBack; a null runnable is skipped.
     */
    public void setTitleBack(ImageView titleBack, final Runnable runnable) {
        mTitleBack = titleBack;
        mTitleBack.setVisibility(View.VISIBLE);
        mTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (runnable != null) {
                    runnable.run();
                }
                onTitleBack();
            }
        });
    }

    /**
     * Subclasses override this to consume a back action themselves; returning true stops both
     * onTitleBack and the back key from navigating. Here it always returns false.
     */
    public boolean removeGuideView() {
        return false;
    }

    /**
     * On the isFromNF path finish is called before going back, so this activity closes whichever
     * branch runs.
     */
    public void onTitleBack() {
        boolean isRemoveGuideView = removeGuideView();
        if (isRemoveGuideView == false) {
            if (mIsFromNF) {
                finish();
                if (SgCommonUtil.getInstance().MainIsRun()) {
                    onBackPressed();
                } else {
                    SgCommonUtil.getInstance().backToHomePage(this);
                }
            } else {
                onBackPressed();
            }
        }
    }


    /**
     * 返回时出现异常则直接结束当前页面
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Throwable e) {
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle p_savedInstanceState) {
        // The soft reference is created and tagged with its own class name before super.onCreate,
        // so it already exists while the base setup runs.
        softReference = new SgSoftReference<Activity>(this);
        softReference.setTag(softReference.getClass().getName());

        super.onCreate(p_savedInstanceState);

        // Read after super.onCreate, so mIsFromNF is still false during the base class's onCreate;
        // a missing intent or extra leaves it false.
        Intent intent = getIntent();
        if (intent != null) {
            mIsFromNF = intent.getBooleanExtra("isFromNF", false);
        }
    }

    @Override
    public Activity getThisActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Starts as true, so the back key counts as handled when removeGuideView consumes it or
        // when the isFromNF path finishes the activity; only the normal path returns the
        // superclass result.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isRemoveGuideView = removeGuideView();
            if (isRemoveGuideView == false) {
                if (mIsFromNF == false) {
                    result = super.onKeyDown(keyCode, event);
                } else {
                    finish();
                    if (SgCommonUtil.getInstance().MainIsRun()) {
                        super.onKeyDown(keyCode, event);
                    } else {
                        SgCommonUtil.getInstance().backToHomePage(this);
                    }
                }
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
