/*
 * Shows the home screen as a pull-to-refresh scroll list. The list holds an advert carousel, a
 * recommendation header and one item view per catalog, and the title bar has search and WeChat
 * share buttons. loadData asks MainPageService for data, and both of its callbacks post a what=1
 * message to mDataTaskHandler, which calls handleData. handleData stores the result in mModel or
 * merges it in, then calls updateView. mPageIndex decides what is fetched: page 1 gets adverts and
 * catalogs and replaces everything, while higher pages get catalogs only and append them.
 * mRefreshMethod records which pull gesture started a load, so the refresh indicator can be closed
 * afterwards.
 */
package com.aldalia.songli.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MainApplication;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.MyWebViewActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.TaskModule;
import com.aldalia.songli.home.view.HomeProductItemView;
import com.aldalia.songli.mall.SearchActivity;
import com.aldalia.songli.model.CatalogListModel;
import com.aldalia.songli.model.MainPageModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.frame.SgActionSheet;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgShareActionSheet;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.frame.carousefigure.SgCarouseFigureImagePagerAdapter;
import com.ralvovia.sgframelibrary.frame.carousefigure.SgCarouselFigureView;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 首页
 */
public class HomeFragment extends SgFragment {

    /**
     * Shared instance created lazily by getInstance; HomeFragmentTM always goes through
     * getInstance, so every task-module call acts on this one fragment.
     */
    public static HomeFragment s_instance;

    protected View mRootView; // 整个界面的最外层布局.

    /* 刷新后加的内容. */
    protected PullToRefreshScrollView mPullRefreshScroll;
    /**
     * Vertical container that is the scroll view's only child; updateView adds the carousel, the
     * recommend header and the catalog views to it in that order.
     */
    protected LinearLayout mContentView;
    protected ScrollView mScrollContentView;
    /**
     * Null means the carousel and recommend header must be added again; updateView resets it to
     * null on a first-page rebuild.
     */
    private SgCarouselFigureView mCarouselFigureView;

    /* 数据相关. */
    protected MainPageService mMainPageService;
    /**
     * Stays null until the first successful page-1 response; getMorePage falls back to the first
     * page while it is null, and later pages are merged into it with add.
     */
    protected MainPageModel mModel;

    /* 处理数据. */
    private Handler mDataTaskHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    handleData((SgModel) msg.obj);
                    break;
            }
        }
    };


    /**
     * Created on the first share and reused afterwards.
     */
    private IWXAPI mWxApi;



    /**
     * A value of 1 selects the full main-page request; getMorePage increments it before loading,
     * and handleData decrements it again when that load fails, so a retry asks for the same page.
     */
    protected int mPageIndex = 1;

    /**
     * 0) 无刷新操作.
     * 1) 下拉刷新.
     * 2) 上拉刷新.
     */
    private int mRefreshMethod = 0;




    public HomeFragment() {
    }

    public static HomeFragment getInstance() {
        if (s_instance == null) {
            s_instance = new HomeFragment();
        }
        return s_instance;
    }

    @Override
    public View onCreateViews(LayoutInflater infla, Bundle savedInstanceState) {
        mRootView = SgUtil.getView(R.layout.page_pull_refresh_scroll_new, null);

        TextView titleTV = (TextView) mRootView.findViewById(R.id.titleText);
        titleTV.setText("礼物会");


        View shareBtn = (View) mRootView.findViewById(R.id.common_title_share_icon);
        View searchBtn = (View) mRootView.findViewById(R.id.common_title_search_icon);

        // RefreshScrollView
        mPullRefreshScroll = (PullToRefreshScrollView) mRootView.findViewById(R.id.pull_refresh_scroll);
        // BOTH allows pulling down, which reloads page 1, and pulling up, which loads the next
        // page; handleData narrows this to PULL_FROM_START at the end of the list, and
        // getFirstPage restores BOTH.
        mPullRefreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Set before loading so that handleData closes the refresh indicator once the
                // response arrives.
                mRefreshMethod = 1;
                getFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mRefreshMethod = 2;
                getMorePage();
            }
        });
        // A ScrollView takes a single direct child, so every section goes into mContentView rather
        // than into the scroll view itself.
        mScrollContentView = mPullRefreshScroll.getRefreshableView();
        mContentView = (LinearLayout) SgUtil.getView(R.layout.home_content, null);
        mScrollContentView.addView(mContentView);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(mThisActivity, SearchActivity.class);
                startActivity(newIntent);
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });



        // The first load runs from a Runnable handed to post with 500, after mPullRefreshScroll
        // has been assigned above, because getFirstPage and handleData use it.
        post(new Runnable() {
            @Override
            public void run() {
                getFirstPage();
            }
        }, 500);

        return mRootView;
    }

    /**
     * 更新视图.
     */
    public void updateView(boolean isFirstPage) {
        // 是否是第一次加载.
        if (isFirstPage) {
            // A first-page rebuild clears all views and every catalog's cacheView, so the loop
            // below builds a view for each catalog again; a catalog left with a cacheView would be
            // skipped and never shown.
            mContentView.removeAllViews();
            mCarouselFigureView = null;
            for (int i = 0; i < mModel.mCatalogListModel.getCount(); i++) {
                mModel.mCatalogListModel.getItem(i).cacheView = null;
            }
        }

        // True on a first-page rebuild or on the very first call, so the carousel and header are
        // added once per full rebuild.
        if (mCarouselFigureView == null) {
            // 轮换视图.
            mCarouselFigureView = new SgCarouselFigureView(mThisActivity);
            // Carousel height is three fifths of DPIUtil.getWidth(); for example, a width of 1080
            // gives 648.
            int figuWh =  (DPIUtil.getWidth() * 3 / 5);
            mCarouselFigureView.init(mThisActivity, mContentView, figuWh, 10);
            mCarouselFigureView.setDataSource(new SgCarouseFigureImagePagerAdapter.IDataSource() {
                @Override
                public int size() {
                    // Reports zero adverts when there is no model or advert list yet, so the
                    // carousel has nothing to index.
                    return (mModel == null || mModel.mAdvertListModel == null) ? 0 : mModel.mAdvertListModel.size();
                }

                @Override
                public String url(int index) {
                    return SgServiceConfig.convertPathToAbsolute(mModel.mAdvertListModel.getItem(index).advertImage);
                }

                @Override
                public SgDisplayImageOptions displayImageOptions() {
                    return null;
                }

                @Override
                public void onClick(int position) {
                    String advertLink = mModel.mAdvertListModel.getItem(position).advertLink;
                    // Only a non-empty link other than "#" opens the web view; "#" is treated as
                    // no link.
                    if (!TextUtils.isEmpty(advertLink) && !advertLink.equalsIgnoreCase("#")) {
                        String advertTitle = mModel.mAdvertListModel.getItem(position).advertTitle;
                        Intent newIntent = new Intent(mThisActivity, MyWebViewActivity.class);
                        newIntent.putExtra("url", advertLink);
                        newIntent.putExtra("title", advertTitle);
                        startActivity(newIntent);
                    }
                }

                private void initData() {

                }
            });

            // The carousel takes the full width at height figuWh, and the recommend header is
            // added below it at its own content height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, figuWh);
            mContentView.addView(mCarouselFigureView, lp);


            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = SgUtil.getView(R.layout.item_recommend_layout, null);
            mContentView.addView(view, lp);
        }

        // Each catalog row is two fifths of the width tall (1080 gives 432), with 5 dp top, left
        // and right margins; the one lp object is shared by every row added in this call.
        int catalogH = DPIUtil.getWidth() * 2 / 5;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, catalogH);
        lp.topMargin = DPIUtil.dip2px(5.0F);
        lp.leftMargin = DPIUtil.dip2px(5.0F);
        lp.rightMargin = DPIUtil.dip2px(5.0F);

        // Only catalogs without a cacheView get a new view, so after a later page is merged only
        // the new catalogs are appended, in list order; cacheView marks a catalog as already
        // displayed.
        for (int i = 0;i < mModel.mCatalogListModel.getCount();i++) {
            if (mModel.mCatalogListModel.getItem(i).cacheView == null) {
                HomeProductItemView homeProductItemView = new HomeProductItemView(mThisActivity);
                homeProductItemView.setModel(mModel.mCatalogListModel.getItem(i), mThisActivity);

                mContentView.addView(homeProductItemView, lp);
                mModel.mCatalogListModel.getItem(i).cacheView = homeProductItemView;
            }
        }
    }



    /**
     * 下拉刷新，获取第1页.
     */
    public void getFirstPage() {
        // Also switches pull-up back on after an end-of-list response set the mode to
        // PULL_FROM_START.
        mPageIndex = 1;
        mPullRefreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
        loadData();
    }

    /**
     * 上拉，获取更多.
     */
    public void getMorePage() {
        // With no model there is nothing to merge a later page into, so the first page is loaded
        // instead.
        if (mModel == null) {
            getFirstPage();
            return;
        }
        mPageIndex++;
        loadData();
    }

    public void handleData(SgModel model) {
        // On page 1, a null model shows a network-error toast and a non-zero error shows the
        // server's dsp text; both return early and close the indicator themselves, and only a good
        // model replaces mModel and rebuilds the view.
        if (mPageIndex == 1) {
            if (model == null) {
                SgToastUtils.shortToast(getContext(), "网络异常");
                mPullRefreshScroll.onRefreshComplete();
                return;
            } else if (model.error != 0) {
                SgToastUtils.shortToast(getContext(), model.dsp);
                mPullRefreshScroll.onRefreshComplete();
                return;
            } else {
                mModel = (MainPageModel) model;
                updateView(true);
            }
        } else {
            if (model == null) {
                SgToastUtils.shortToast(getContext(), "网络异常");
                // Undoes the increment from getMorePage so the next pull-up asks for the same
                // page.
                mPageIndex--;
                mPullRefreshScroll.onRefreshComplete();
                return;
            } else if (model.error != 0) {
                // Error 8 is treated as the end of the list: pull-up is disabled and the page
                // index keeps its value. Other errors show dsp and roll the index back. Neither
                // branch returns, so the indicator is closed below.
                if (model.error == 8) {
                    mPullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    SgToastUtils.shortToast(getContext(), "加载完毕");
                } else {
                    SgToastUtils.shortToast(getContext(), model.dsp);
                    mPageIndex--;
                }
            } else {
                CatalogListModel listModel = (CatalogListModel) model;
                // An empty page also ends the list; the page index stays advanced, but pull-up
                // stays off until getFirstPage resets both.
                if (listModel.getCount() == 0) {
                    mPullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    SgToastUtils.shortToast(getContext(), "加载完毕");
                } else {
                    // The new catalogs are merged into mModel, and updateView(false) then appends
                    // views only for them.
                    mModel.add(listModel);
                    updateView(false);
                }

            }
        }

        // Both gesture values close the indicator, and the initial load (0) closes nothing;
        // nothing here resets mRefreshMethod, so after any pull every later load also closes it.
        if (mRefreshMethod != 0) {
            if (mRefreshMethod == 1) {
                mPullRefreshScroll.onRefreshComplete();
            } else if (mRefreshMethod == 2) {
                mPullRefreshScroll.onRefreshComplete();
            }
        }
    }

    /**
     * 加载数据.
     */
    public void loadData() {
        // One service object is reused for every load, so the token is set on it again before each
        // request.
        if (mMainPageService == null) {
            mMainPageService = new MainPageService();
        }

        mMainPageService.addParam("token", LoginUserBase.getInstance().getToken());
        // Page 1 uses the main-page request and sends no page parameter from this branch; later
        // pages add "page" and use the catalog-list request.
        if (mPageIndex == 1) {
            mMainPageService.loadInitData(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    // Success and failure both forward the model unchanged through the handler, so
                    // handleData receives it on the handler's thread rather than the service
                    // callback's.
                    Message msg = new Message();
                    msg.obj = model;
                    msg.what = 1;
                    mDataTaskHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.obj = model;
                    msg.what = 1;
                    mDataTaskHandler.sendMessage(msg);
                }
            });
        } else {
            mMainPageService.addParam("page", String.valueOf(mPageIndex));
            mMainPageService.loadCatalogList(new SgService.OnServiceListener() {
                @Override
                public void success(SgModel model) {
                    Message msg = new Message();
                    msg.obj = model;
                    msg.what = 1;
                    mDataTaskHandler.sendMessage(msg);
                }

                @Override
                public void failure(SgModel model) {
                    Message msg = new Message();
                    msg.obj = model;
                    msg.what = 1;
                    mDataTaskHandler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainFrameActivity mainFrameActivity = MainApplication.getInstance().getMainFrameActivity();
            if (mainFrameActivity != null) {
                if (!mainFrameActivity.removeGuideView()) {
                    MainApplication.exitControl();
                    return true;
                }
            }
        }
        return false;
    }

    // show_share
    //##############################################################################################
    private void showShare() {
        SgShareActionSheet shareActionSheet = new SgShareActionSheet(mThisActivity);
        shareActionSheet.addItems("微信好友", "微信朋友圈", "复制链接");
        shareActionSheet.setCancelableOnTouchMenuOutside(true);
        shareActionSheet.showMenu();

        shareActionSheet.setItemClickListener(new SgActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Position 0 sends to a WeChat chat session and position 1 to the timeline, using
                // the flag passed to wxShare.
                if (itemPosition == 0) {
                    wxShare(false);
                } else if (itemPosition == 1) {
                    wxShare(true);
                }
            }
        });
    }

    // wx_share
//##############################################################################################
    private void wxShare(boolean isTimelineCb) {
        // Created with SgConfig.WEIXIN_APP_ID on the first share and then kept in mWxApi.
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(mThisActivity, SgConfig.WEIXIN_APP_ID);
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = SgConfig.s_share_url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = SgConfig.s_share_title;
        msg.description = SgConfig.s_share_description;
        // The share_icon drawable is scaled to a 120x120 thumbnail, and the full-size bitmap is
        // recycled once the scaled copy exists.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
        thumb.recycle();
        msg.thumbData = SgUtil.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true selects WXSceneTimeline and false selects WXSceneSession.
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    private String buildTransaction(String objType) {
        // Appends the current time in milliseconds to the type, giving "webpage" followed by that
        // number; a null type yields the number alone.
        return objType == null ? String.valueOf(System.currentTimeMillis()) : objType + System.currentTimeMillis();
    }

    //######################################################################
    public static class HomeFragmentTM extends TaskModule {
        /**
         * Task module that shows the shared HomeFragment: the constructor sets back-stack
         * clearing, doInit sets move-task-back on the instance, and doShow calls toggleFragment
         * with it and 0.
         */
        public HomeFragmentTM() {
            setNeedClearBackStack(true);
        }

        @Override
        public void doInit() {
            HomeFragment.getInstance().setMoveTaskBack(true);
        }

        @Override
        public void doShow() {
            toggleFragment(HomeFragment.getInstance(), 0);
        }
    }

}
