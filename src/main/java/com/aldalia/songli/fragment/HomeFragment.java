/*
 * Shows the home screen: a vertical list of catalog entries under a header with an auto-turning
 * advert banner, plus pull-to-refresh, paging on scroll, a like action, a share sheet and a
 * jump-to-top button. onCreateView requests permissions and starts loadData. A good reply fills
 * mDataBanner and mData and posts message 1 to mHandler, while any failure posts -1. setData
 * builds the adapters over mData, so later appends from onLoadMore and changes from praise reach
 * the screen by changing that same list and notifying the adapter. page is shared by refresh and
 * load-more, and is set back whenever a load-more attempt yields nothing.
 */
package com.aldalia.songli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.OnLoadMoreListener;
import com.ll.libraryll.baserecyclerview.RecyclerViewWithFooter;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.ll.libraryll.convenientbanner.ConvenientBanner;
import com.ll.libraryll.convenientbanner.holder.CBViewHolderCreator;
import com.ll.libraryll.convenientbanner.listener.OnItemClickListener;
import com.aldalia.songli.R;
import com.aldalia.songli.activity.PresentVirtualListActivity;
import com.aldalia.songli.activity.SearchActivity;
import com.aldalia.songli.adapter.HomeAdapter;
import com.aldalia.songli.adapter.NetworkImageHolderView;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseFragment;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.HomeEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.utils.ScreenUtils;
import com.aldalia.songli.volley.RequestListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener{
	private String TAG = "HomeFragment";
	private RecyclerViewWithFooter mRecyclerView;
	private WrapAdapter<HomeAdapter> mWrapAdapter;
	private HomeAdapter mAdapter;
	private RelativeLayout layoutHead;
	private SwipeRefreshLayout swipeRefreshLayout;
	//轮播
	private ConvenientBanner convenientBanner;
	/**
	 * Advert list for the banner; loadData and onRefresh replace it as a whole rather than
	 * appending to it.
	 */
	private List<HomeEntity.AdvertsBean> mDataBanner;
	//商品
	private List<HomeEntity.CatalogsBean> mData;
	/**
	 * Stays hidden until the list has scrolled at least 100dp, as checked by the scroll listener
	 * set in setData.
	 */
	private ImageView imgGoToTop;
	
	/**
	 * Last page number requested: it starts at 1, onLoadMore advances it, and a successful refresh
	 * sets it back to 1.
	 */
	private int page = 1;
	private MyApp myApp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewRoot = inflater.inflate(R.layout.fragment_content_home, null);
		myApp = (MyApp) (getActivity().getApplication());
		//请求权限
		String permissionInfo = "android.permission.ACCESS_FINE_LOCATION," +
								"android.permission.CALL_PHONE," +
								"android.permission.READ_LOGS," +
								"android.permission.READ_PHONE_STATE," +
								"android.permission.WRITE_EXTERNAL_STORAGE," +
								"android.permission.SET_DEBUG_APP," +
								"android.permission.SYSTEM_ALERT_WINDOW," +
								"android.permission.GET_ACCOUNTS";
		// Splitting on commas gives eight permission names, all requested in a single call under
		// request code 100.
		String[] pers = permissionInfo.split(",");
		ActivityCompat.requestPermissions(getActivity(), pers,100);
		// Data is requested before the view is returned, and the reply arrives later through the
		// listener.
		loadData();
		return mViewRoot;
	}

	@Override
	public void initView() {
		TitleBar titleBar = (TitleBar) mViewRoot.findViewById(R.id.title_bar);
		assert titleBar != null;
		// The right title button opens the search screen.
		titleBar.setOnRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
			}
		});
		titleBar.setOnLeftClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The share sheet offers four platforms, and its outcome toasts come from
				// umShareListener.
				SHARE_MEDIA[] displaylist = new SHARE_MEDIA[4];
		        displaylist[0] = SHARE_MEDIA.WEIXIN;
		        displaylist[1] = SHARE_MEDIA.WEIXIN_CIRCLE;
		        displaylist[2] = SHARE_MEDIA.QQ;
		        displaylist[3] = SHARE_MEDIA.QZONE;
		        UMImage image = new UMImage(getActivity(), R.mipmap.ic_launcher);//资源文件
		        new ShareAction(getActivity()).setDisplayList(displaylist)
		                .withText("www.giftapp.example")
		                .withTitle("额滴个神呐！在“礼物会”APP上收到的礼物还可以全额提现!")
		                .withTargetUrl("http://www.giftapp.example/touch/appdown/index.php")
		                .withMedia(image)
		                .setListenerList(umShareListener)
		                .open();
			}			
		});
		swipeRefreshLayout = (SwipeRefreshLayout) mViewRoot.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		mRecyclerView  = (RecyclerViewWithFooter) mViewRoot.findViewById(R.id.recyclerView);
		// This must stay a LinearLayoutManager, because getScrollYDistance and
		// smoothMoveToPosition cast the layout manager to that type.
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		// The header is inflated here but only attached to the list in setData, once the adapters
		// exist.
		layoutHead = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_recycler_header, null);
		convenientBanner = (ConvenientBanner) layoutHead.findViewById(R.id.banner);
		ViewGroup.LayoutParams lp = convenientBanner.getLayoutParams();
		lp.width = ScreenUtils.getScreenWidth(getActivity());
		// The banner fills the screen width at a 5:3 ratio, so a width of 1080 gives a height of
		// 648.
		lp.height = (int) (lp.width / 5d * 3d);
		convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView();
			}
		}, mDataBanner) .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused}).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {}
		});
		// The banner turns pages automatically with an interval of 3000; setUserVisibleHint stops
		// and restarts this as the fragment is hidden or shown.
		convenientBanner.startTurning(3000);
		
		imgGoToTop = (ImageView) mViewRoot.findViewById(R.id.img_go_to_top);
		imgGoToTop.setOnClickListener(this);
	}

	@Override
	public void initHeaderView() {
		
	}

	@Override
	public void loadData() {
		// The third argument here is 1, as in onRefresh, while onLoadMore passes 2.
		UserApi.homePage(myApp.getToken(), page,1, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.i(TAG, json);
				// Parsing happens in two stages: parseResult reads the success envelope, then
				// parseData maps the same JSON onto HomeEntity. A null from either stage is
				// treated as unreadable data.
				ResultEntity mResultEntity = parseResult(json);
				if (mResultEntity == null) {
					mHandler.sendEmptyMessage(-1);
					showShortImageToast(R.string.data_fail);
				} else {
					if (mResultEntity.isSuccess()) {
						Type mType = new TypeToken<HomeEntity>() {
						}.getType();
						HomeEntity mHomeEntity = (HomeEntity) parseData(json, mType);
						if (mHomeEntity == null) {
							mHandler.sendEmptyMessage(-1);
							showShortToast(R.string.data_fail);
						} else {
							mDataBanner = mHomeEntity.adverts;
							mData = mHomeEntity.catalogs;
							mHandler.sendEmptyMessage(1);
						}
					} else {
						mResultEntity.getError();
						mHandler.sendEmptyMessage(-1);
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				mHandler.sendEmptyMessage(-1);
				showShortImageToast(R.string.load_result_fail);
			}
		});
	}

	@Override
	public void setData() {
		// The adapter is given the mData list itself, which is why the code elsewhere appends to
		// mData and then calls notifyDataSetChanged.
		mAdapter = new HomeAdapter(getActivity(),mData);
		// The WrapAdapter wrapper is what allows layoutHead to sit above the catalog rows.
		mWrapAdapter = new WrapAdapter<HomeAdapter>(mAdapter);
		mWrapAdapter.adjustSpanSize(mRecyclerView);
		mRecyclerView.setAdapter(mWrapAdapter);
		mWrapAdapter.addHeaderView(layoutHead);	
		// 设置监听
		mRecyclerView.setOnLoadMoreListener(this);
		// A tap opens the catalog's item list, passing the tapped entry's title as "name" and its
		// id as "id".
		mAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {       
            @Override
            public void onClickListener(int position) {
				Intent intent = new Intent(getActivity(), PresentVirtualListActivity.class);
				intent.putExtra("name", mData.get(position).title);
				intent.putExtra("id", mData.get(position).id);
				startActivity(intent);
            }
  
        });
		mAdapter.setOnLoveClickListener(new HomeAdapter.OnLoveClickListener() {
			@Override
			public void onLoveListener(int position) {
				praise(position);
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The button shows once the estimated scroll offset reaches 100dp and hides again
				// below that.
				if(getScrollYDistance(mRecyclerView) >= ScreenUtils.dp2px(MyApp.getContext(), 100)){
					imgGoToTop.setVisibility(View.VISIBLE);
				}else{
					imgGoToTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Sends a like for one catalog entry and, on success, updates that entry in place so its row
	 * redraws without reloading the list.
	 */
	private void praise(final int position) {
		// The flag joins the type 2 with the entry id, so id 57 gives "2|57".
		final String flag = "2|" + mData.get(position).id;
		UserApi.praise(myApp.getToken(), flag, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Log.i(TAG, json);
				ResultEntity mResultEntity = parseResult(json);
				if(mResultEntity == null){
					showShortImageToast(R.string.data_fail);
				}else{
					if(mResultEntity.isSuccess()){
						mData.get(position).hasPraise = 1;
						mData.get(position).praiseCount++;
						mRecyclerView.getAdapter().notifyDataSetChanged();
					}else{
						mResultEntity.getError();
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				showShortImageToast(R.string.load_result_fail);
			}
		});
	}
	
	@Override
	public void onLoadMore() {
		// page is advanced before the request so the request asks for the next page. Every path
		// that gets nothing back decrements it, so the next attempt asks for the same page: page 3
		// requests 4, and an empty reply sets it back to 3.
		page++;
		// A reply that comes after a refresh has reset page belongs to the old list and is dropped.
		final int loadPage = page;
		UserApi.homePage(myApp.getToken(), page, 2, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				// The footer is reset before the stale check, so it leaves the loading state even
				// when the reply is dropped.
				mRecyclerView.setEndToLoadMore();
				if (page != loadPage) {
					return;
				}
				Log.i(TAG, json);
				ResultEntity mResultEntity = parseResult(json);
				if (mResultEntity == null) {
					page--;
					showShortImageToast(R.string.data_fail);
				} else {
					if (mResultEntity.isSuccess()) {
						Type mType = new TypeToken<HomeEntity>() {
						}.getType();
						final HomeEntity mHomeEntity = (HomeEntity) parseData(json, mType);
						if (mHomeEntity == null) {
							page--;
							showShortImageToast(R.string.data_fail);
						} else {
							// An empty page means the end of the list: the footer switches to its
							// no-more state and page steps back.
							if (mHomeEntity.catalogs.size() < 1) {
								page--;
								mRecyclerView.setEndNoMore();
							} else {
								// The append and the notify run together through mHandler, so the
								// adapter never sees a list that has changed without being told.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mData.addAll(mHomeEntity.catalogs);
										mRecyclerView.getAdapter().notifyDataSetChanged();
									}
								});
							}
						}
					} else {
						page--;
						mResultEntity.getError();
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				mRecyclerView.setEndToLoadMore();
				if (page != loadPage) {
					return;
				}
				page--;
				showShortImageToast(R.string.load_result_fail);
			}
		});
	}

	@Override
	public void onRefresh() {
		// A successful refresh restarts at page 1 however far load-more went; it sends 2 rather
		// than 1, so the handler can tell a refresh from the first load.
		UserApi.homePage(myApp.getToken(), 1,1, new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				// The spinner stops in both callbacks before any parsing, so it clears whatever
				// the reply holds.
				swipeRefreshLayout.setRefreshing(false);
				Log.i(TAG, json);
				ResultEntity mResultEntity = parseResult(json);
				if (mResultEntity == null) {
					showShortImageToast(R.string.data_fail);
				} else {
					if (mResultEntity.isSuccess()) {
						Type mType = new TypeToken<HomeEntity>() {
						}.getType();
						HomeEntity mHomeEntity = (HomeEntity) parseData(json, mType);
						if (mHomeEntity == null) {
							showShortImageToast(R.string.data_fail);
						} else {
							mDataBanner = mHomeEntity.adverts;
							mData = mHomeEntity.catalogs;
							// page resets only on success, so a failed refresh leaves the paging
							// position unchanged.
							page = 1;
							// Message 2 lets mHandler tell a refresh apart from the first load,
							// which posts 1.
							mHandler.sendEmptyMessage(2);
						}
					} else {
						mResultEntity.getError();
					}
				}
			}

			@Override
			public void requestError(VolleyError e) {
				swipeRefreshLayout.setRefreshing(false);
				showShortImageToast(R.string.load_result_fail);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_go_to_top:
				// Scrolls back to adapter position 0, which is the header.
				smoothMoveToPosition(0);
			break;
			default:
				break;
		}
	}

	/**
	 * Shows a short toast for each share outcome: success, error or cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {        
			showShortImageToast("分享成功啦");
		}
	
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showShortImageToast("分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showShortImageToast("分享取消了");
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The null checks are there because the visibility hint can arrive before initView has
			// created the banner.
			if(convenientBanner != null) convenientBanner.startTurning(3000);
		} else {
			if(convenientBanner != null) convenientBanner.stopTurning();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public int getScrollYDistance(RecyclerViewWithFooter mRecyclerView) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		// The offset is estimated as the first visible position times that row's height, minus its
		// top, so rows are treated as equal in height. Position 3, height 200 and top -50 give
		// 650.
		int position = layoutManager.findFirstVisibleItemPosition();
		View firstVisibleChildView = layoutManager.findViewByPosition(position);
		int itemHeight = firstVisibleChildView.getHeight();
		return (position) * itemHeight - firstVisibleChildView.getTop();
	}
	
	private void smoothMoveToPosition(int position) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		// 获取第一个可见view的位置
		int firstItem = layoutManager.findFirstVisibleItemPosition();
		// 获取最后一个可见view的位置
		int lastItem = layoutManager.findLastVisibleItemPosition();
		// A target above the visible range uses smoothScrollToPosition. A visible target is
		// scrolled by its child's top so it lands at the top edge. A target below the range also
		// uses smoothScrollToPosition.
		if (position <= firstItem) {
			mRecyclerView.smoothScrollToPosition(position);
		} else if (position <= lastItem) {
			// Child indexes count from the first visible row, so with firstItem 2 a target of 4 is
			// child 2.
			int top = mRecyclerView.getChildAt(position - firstItem).getTop();
			mRecyclerView.smoothScrollBy(0, top);
		} else {
			mRecyclerView.smoothScrollToPosition(position);
		}
	}
	
}
