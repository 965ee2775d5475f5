/*
 * Base activity, locked to portrait, that moves a screen between loading, empty and content
 * states. On create and on each new intent it swaps in the loading layout, sets up or hides the
 * title bar and warns when offline. Subclasses then post to mHandler with what = -1 (empty), 0
 * (build views), 1 (build views and fill data) or 2 (refill data only). The handler calls the
 * BaseListener hooks the subclass implements. Tapping the empty layout returns to loading and
 * calls loadData() again.
 */
package com.aldalia.songli.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.utils.NetworkUtils;

public abstract class BaseActivity extends SuperActivity implements BaseListener {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs before initBase so any getIntent() made from the hooks it triggers sees
        // the new intent; the screen is then reset to the loading layout.
        setIntent(intent);
        initBase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initBase();
    }

    /**
     * init base
     */
    private void initBase() {
        initLoadingView();
        // 检查网络是否连接
        if (!NetworkUtils.isConnected(this))
            showShortToast(R.string.is_network);
    }

    /**
     * init Loading view
     */
    protected void initLoadingView() {
        // Replaces the whole content view, so views found earlier in a previous layout are no
        // longer on screen.
        setContentView(R.layout.activity_loading);
        TitleBar headerView = (TitleBar) findViewById(R.id.title_bar);
        // When hidden, the title bar is set to GONE rather than removed.
        if (isShowHeaderView())
            initHeaderView();
        else headerView.setVisibility(View.GONE);
    }

    /**
     * init empty view
     */
    protected void initEmptyView() {
        setContentView(R.layout.activity_load_empty);
        TitleBar headerView = (TitleBar) findViewById(R.id.title_bar);
        if (isShowHeaderView())
            initHeaderView();
        else
            headerView.setVisibility(View.GONE);
        FrameLayout layout = (FrameLayout) findViewById(R.id.load_empty_content);
        // Retry path: a tap on the empty area goes back to loading and repeats loadData, whose
        // result arrives again through mHandler.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLoadingView();
                loadData();
            }
        });
    }

    /**
     * Whether to display data
     */
    protected boolean isShow() {
        // Returning false makes mHandler drop every message.
        return true;
    }

    protected boolean isShowHeaderView() {
        return true;
    }

    /**
     * Activities are created on the main thread, so this handler runs the view hooks there even
     * when background loads post to it.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isShow())
                switch (msg.what) {
                    case -1:
                        initEmptyView();
                        break;
                    case 0:
                        initView();
                        // initHeaderView runs after initView in cases 0 and 1, so it sees the
                        // views initView set up; case 2 keeps the current views and only refreshes
                        // data.
                        if (isShowHeaderView())
                            initHeaderView();
                        break;
                    case 1:
                        initView();
                        if (isShowHeaderView())
                            initHeaderView();
                        setData();
                        break;
                    case 2:
                        setData();
                        break;
                    default:
                        break;
                }
        }
    };
}
