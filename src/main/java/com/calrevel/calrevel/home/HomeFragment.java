/*
 * Builds the home screen: a pull-to-refresh scroll holding an advert carousel and a growing list
 * of product rows, with a scan button and a search field that opens a search screen. Loading runs
 * from getFirstPage or getMorePage through loadData to MainPageService. Both service callbacks
 * post a what=1 message to mDataTaskHandler, which calls handleData; handleData stores or extends
 * mModel and calls updateView. The fields mPageIndex and mRefreshMethod are shared state: the page
 * index picks the request and how the reply is read, and the refresh method decides whether a pull
 * gesture must be completed.
 */
package com.calrevel.calrevel.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calrevel.calrevel.MainApplication;
import com.calrevel.calrevel.MainFrameActivity;
import com.calrevel.calrevel.MyWebViewActivity;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.TaskModule;
import com.calrevel.calrevel.home.view.HomeProductItemView;
import com.calrevel.calrevel.mall.SearchActivity;
import com.calrevel.calrevel.model.MainPageModel;
import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.frame.carousefigure.SgCarouseFigureImagePagerAdapter;
import com.ralvovia.sgframelibrary.frame.carousefigure.SgCarouselFigureView;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class HomeFragment extends SgFragment {

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that constructs the
	 * fragment, so handleData runs there.
	 */
	private Handler mDataTaskHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 1:
					handleData((SgModel) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	public static HomeFragment s_instance = null;

	/**
	 * Created on the first call and reused afterwards, so every caller, including HomeFragmentTM,
	 * shares one fragment and its loaded model.
	 */
	public static HomeFragment getInstance() {
		if (s_instance == null) {
			s_instance = new HomeFragment();
		}
		return s_instance;
	}

	protected View mRootView;


	private SgCarouselFigureView mCarouselFigureView;

	private AutoCompleteTextView mAutoComplete;

	protected LinearLayout mContentView;

	protected PullToRefreshScrollView mPullRefreshScroll;

	protected ScrollView mScrollContentView;


	protected MainPageModel mModel;

	protected MainPageService mMainPageService;

	/**
	 * 当前页
	 */
	protected int mPageIndex = 1;

	/**
	 * 0 是初始刷新
	 * <p/>
	 * 1 是下拉刷新，
	 * <p/>
	 * 2 是上拉加载
	 */
	private int mRefreshMethod = 0;

	@Override
	public View onCreateViews(LayoutInflater inflater, Bundle bundle) {
		mRootView = SgUtil.getView(R.layout.page_pull_refresh_scroll_new, null);


		View home_scan_button = mRootView.findViewById(R.id.home_scan_button);
		home_scan_button.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("com.google.zxing.client.android.SCAN");

						intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
						intent.putExtra("CHARACTER_SET", "UTF-8"); //设置扫描字符集

						//扫描框的宽高
						int width = 500;
						int height = 500;
						intent.putExtra("SCAN_WIDTH", width);
						intent.putExtra("SCAN_HEIGHT", height);
						//设置扫码提示文字
						intent.putExtra("PROMPT_MESSAGE", "type your prompt message");

						// Setting the class makes the intent explicit, so CaptureActivity opens
						// directly and the action string does not decide the target.
						intent.setClass(mThisActivity, CaptureActivity.class);
						startActivityForResult(intent, 1036);
					}
				}
		);


		mPullRefreshScroll = (PullToRefreshScrollView) mRootView.findViewById(R.id.pull_refresh_scroll);
		// BOTH enables pull-down (reload page 1) and pull-up (next page); handleData narrows this
		// to PULL_FROM_START once the list ends.
		mPullRefreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshScroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The gesture kind is recorded so handleData knows it must call
						// onRefreshComplete to end the pull animation.
						mRefreshMethod = 1;
						getFirstPage();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						mRefreshMethod = 2;
						getMorePage();
					}
				});

		// A ScrollView accepts only one direct child, so all carousel and product rows go into the
		// single mContentView LinearLayout.
		mScrollContentView = mPullRefreshScroll.getRefreshableView();

		mContentView = (LinearLayout) SgUtil.getView(R.layout.home_content, null);
		mScrollContentView.addView(mContentView);

		mAutoComplete = (AutoCompleteTextView) mRootView.findViewById(R.id.homeActivity_autoComplete);
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true consumes every touch event, so the field never takes typed input.
				// Only the up event of a tap opens the search screen.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent newIntent = new Intent(mThisActivity, SearchActivity.class);
					startActivity(newIntent);
				}
				return true;
			}
		};
		mAutoComplete.setOnTouchListener(onTouchListener);

		// Starts the initial load with mRefreshMethod still 0, so no pull gesture has to be
		// completed afterwards.
		post(new Runnable() {
			@Override
			public void run() {
				getFirstPage();
			}
		}, 500);

		return mRootView;
	}

	/**
	 * Precondition: mModel is non-null; handleData only calls this after storing a model. With
	 * rebuild true, every row is removed and every item's cacheView is cleared, so the carousel
	 * and all rows are recreated. With rebuild false, only items whose cacheView is still null get
	 * a row, which adds just the appended page.
	 */
	public void updateView(boolean rebuild) {
		if (rebuild) {
			mContentView.removeAllViews();
			mCarouselFigureView = null;
			for (int i = 0; i <mModel.mProductListModel.size(); i++) {
				mModel.mProductListModel.getItem(i).cacheView = null;
			}
		}
		if (mCarouselFigureView == null) {
			mCarouselFigureView = new SgCarouselFigureView(mThisActivity);
			// Carousel height is two fifths of the screen width, e.g. 1080 px wide gives 1080 * 2
			// / 5 = 432 px.
			int height = DPIUtil.getWidth() * 2 / 5;

			mCarouselFigureView.init(mThisActivity,
					mContentView,
					height,
					10);

			mCarouselFigureView.setDataSource(new SgCarouseFigureImagePagerAdapter.IDataSource() {

				private void initData(){

				}

				@Override
				public int size() {
					// Reports zero adverts while no model or advert list exists; url and onClick
					// assume the position is within this size.
					return (mModel == null || mModel.mAdvertListModel == null) ? 0 : mModel.mAdvertListModel.size();
				}

				@Override
				public String url(int position) {
					return SgServiceConfig.convertPathToAbsolute(mModel.mAdvertListModel.getItem(position).advertImage);
				}

				@Override
				public SgDisplayImageOptions displayImageOptions() {
					return null;
				}

				@Override
				public void onClick(int position) {
					String url = mModel.mAdvertListModel.getItem(position).advertLink;
					String title = mModel.mAdvertListModel.getItem(position).advertTitle;

					Intent newIntent = new Intent(mThisActivity, MyWebViewActivity.class);
					newIntent.putExtra("url", url);
					newIntent.putExtra("title", title);
					startActivity(newIntent);
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

			mContentView.addView(mCarouselFigureView, lp);
		}

		LayoutInflater inflater = LayoutInflater.from(mThisActivity);

		// The division is integer before widening to double, e.g. a width of 1081 gives 540, not
		// 540.5.
		double height = DPIUtil.getWidth() / 2;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);

		lp.topMargin = DPIUtil.dip2px(5);
		lp.leftMargin = DPIUtil.dip2px(5);
		lp.rightMargin = DPIUtil.dip2px(5);


		for (int i = 0; i < mModel.mProductListModel.size(); i++) {
			// cacheView marks items that already have a row, so repeated calls never add a second
			// row for the same item.
			if (mModel.mProductListModel.getItem(i).cacheView == null) {
				HomeProductItemView homeProductItemView = new HomeProductItemView(mThisActivity);
				homeProductItemView.setModel(mModel.mProductListModel.getItem(i), mThisActivity);
				mContentView.addView(homeProductItemView, lp);
				mModel.mProductListModel.getItem(i).cacheView = homeProductItemView;
			}
		}
	}

	/**
	 * Restores BOTH because an earlier end-of-list reply may have switched the view to
	 * PULL_FROM_START.
	 */
	public void getFirstPage() {
		mPageIndex = 1;
		mPullRefreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
		loadData();
	}


	public void getMorePage() {
		// With nothing loaded yet, a pull-up falls back to a full first-page load instead of
		// asking for page 2.
		if (mModel == null) {
			getFirstPage();
			return;
		}
		// The index moves forward before the request; handleData moves it back when that page
		// fails, so the next pull retries it.
		mPageIndex++;
		loadData();
	}

	public void handleData(SgModel model) {
		// A first-page reply replaces the whole model and rebuilds the view; on a null model or an
		// error it only shows a toast and leaves the current content.
		if (mPageIndex == 1) {
			if (model == null) {
				SgToastUtils.shortToast(getContext(), "网络异常");
			} else if (model.error != 0) {
				SgToastUtils.shortToast(getContext(), model.dsp);
			} else {
				mModel = (MainPageModel) model;
				updateView(true);
			}
		} else {
			if (model == null) {
				mPageIndex--;
				SgToastUtils.shortToast(getContext(), "网络异常");
			} else if (model.error != 0) {
				// Error code 8, like an empty page, is treated as the end of the list: pull-up is
				// disabled and the index stays, since getFirstPage re-enables it.
				if (model.error == 8) {
					mPullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					SgToastUtils.shortToast(getContext(), "加载完毕");
				} else {
					mPageIndex--;
					SgToastUtils.shortToast(getContext(), model.dsp);
				}
			} else {
				// Replies for later pages come from loadProductList, which MainPageService parses
				// into an SgProductListModel.
				SgProductListModel listModel = (SgProductListModel) model;
				if (listModel.size() == 0) {
					mPullRefreshScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					SgToastUtils.shortToast(getContext(), "加载完毕");
				} else {
					mModel.add(listModel);
					updateView(false);
				}
			}
		}
		// Only gesture-started loads (1 or 2) need onRefreshComplete; the initial load (0) has no
		// pull animation to end.
		if (mRefreshMethod == 0) {

		} else if (mRefreshMethod == 1) {
			mPullRefreshScroll.onRefreshComplete();
		} else if (mRefreshMethod == 2) {
			mPullRefreshScroll.onRefreshComplete();
		}
	}

	/**
	 * The service is created once and reused. Success and failure are forwarded the same way, so
	 * handleData tells them apart by a null model or a non-zero error.
	 */
	public void loadData() {
		if (mMainPageService == null) {
			mMainPageService = new MainPageService();
		}
		if (mPageIndex == 1) {
			mMainPageService.loadInitData(new SgService.OnServiceListener() {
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
		}else {
			// Later pages send their page number; page 1 goes through loadInitData, which returns
			// adverts as well as products.
			mMainPageService.addParam("page", String.valueOf(mPageIndex));
			mMainPageService.loadProductList(new SgService.OnServiceListener() {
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
		// For the back key: when there is no main frame or removeGuideView returns true, the key
		// is left unhandled; otherwise exitControl is called and the key is reported as consumed.
		// Other keys are never handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainFrameActivity mainFrameActivity = MainApplication.getInstance().getMainFrameActivity();
			if (mainFrameActivity == null || mainFrameActivity.removeGuideView()) {
				return false;
			} else {
				MainApplication.exitControl();
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Task module that asks for the back stack to be cleared, marks the shared fragment with
	 * setMoveTaskBack(true) on init, and toggles to it on show.
	 */
	public static class HomeFragmentTM extends TaskModule {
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
