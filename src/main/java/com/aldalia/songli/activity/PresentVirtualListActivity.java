/*
 * Shows a two-column grid of items fetched with UserApi.getVirtualPresentList for the id passed in
 * the intent, with pull-to-refresh, load-more paging and a back-to-top button that appears after
 * scrolling. onCreate reads the id and calls loadData, which requests page 1, stores the list in
 * mData and posts message 1 (data) or -1 (failure) to mHandler; setData then builds the adapter
 * over mData and wires the item clicks, load-more and scroll listeners. The fields page and mData
 * are shared by the three request paths: onLoadMore advances page and rolls it back on any
 * failure, while onRefresh resets it to 1 and replaces mData.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.OnLoadMoreListener;
import com.ll.libraryll.baserecyclerview.RecyclerViewWithFooter;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.PresentListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.PresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.utils.ScreenUtils;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PresentVirtualListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnLoadMoreListener {
    private String TAG = "PresentVirtualListActivity";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    private PresentListAdapter mAdapter;
    private WrapAdapter<PresentListAdapter> mWrapAdapter;
    private RelativeLayout mEmptyView;
    /**
     * Load-more appends to this list in place, while loadData and onRefresh replace the reference;
     * item clicks index into it, so it must match what the adapter shows.
     */
    private List<PresentListEntity.NodesBean> mData;
    private ImageView imgGoToTop;
    /**
     * Read from the "id" extra, or -1 when absent, and sent with every list request.
     */
    private int id;
    /**
     * Last page requested; stays at 1 until load-more advances it.
     */
    private int page = 1;
    private int pageSize = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadData because the request below needs it.
        id = getIntent().getIntExtra("id",-1);
        loadData();
    }

    @Override
    public void initHeaderView() {
        String name = getIntent().getStringExtra("name");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText(name);
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.present_list_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        //设置圈圈的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android
                .R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        // Two spans; getScrollYDistance divides positions by this span count, so it must stay a
        // GridLayoutManager.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);
        imgGoToTop = (ImageView) findViewById(R.id.img_go_to_top);
        assert imgGoToTop != null;
        imgGoToTop.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The first three arguments are always an empty string and two zeros; only page, pageSize
        // and id vary between calls.
        UserApi.getVirtualPresentList("", 0, 0, page, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String resultStr) {
                Log.i(TAG, resultStr);
                ResultEntity entity = parseResult(resultStr);
                // A null entity means the reply could not be parsed; it is reported as message -1
                // with a toast.
                if (entity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        Type type = new TypeToken<PresentListEntity>() {
                        }.getType();
                        PresentListEntity presentListEntity = (PresentListEntity) parseData(resultStr, type);
                        if (presentListEntity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = presentListEntity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // Error code "8" is not treated as a failure: mData becomes an empty list
                        // and message 1 is sent, as for normal data.
                        if (entity.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            mHandler.sendEmptyMessage(1);
                        } else {
                            entity.getError();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {
        // An empty list hides the grid and shows the empty view, and no adapter or listeners are
        // set up.
        if (mData.size() < 1) {
            //空数据
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // Each call builds a fresh adapter over the current mData and wraps it; the wrapper,
            // not PresentListAdapter, is what the RecyclerView holds.
            mAdapter = new PresentListAdapter(this, mData);
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            // Load-more is registered only once there is data to page past.
            mRecyclerView.setOnLoadMoreListener(this);
            mAdapter.setOnItemClickListener(new PresentListAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int position) {
                    Intent intent = new Intent(PresentVirtualListActivity.this, PresentDetailActivity.class);
                    // The id is passed as a String extra built by concatenation.
                    intent.putExtra("id", "" + mData.get(position).id);
                    startActivity(intent);
                }
            });
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The button appears once the estimated scroll offset reaches 100 dp converted
                    // to pixels, and hides again below it.
                    if (getScrollYDistance(mRecyclerView) >= ScreenUtils.dp2px(MyApp.getContext(), 100)) {
                        imgGoToTop.setVisibility(View.VISIBLE);
                    } else {
                        imgGoToTop.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_go_to_top:
                smoothMoveToPosition(0);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so it asks for the next page; each failure path below
        // decrements it so the next attempt retries that page. For example, page 1 becomes 2, and
        // an error brings it back to 1.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getVirtualPresentList("", 0, 0, page, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String resultStr) {
                // The footer is reset before the stale check, so it also leaves the loading state
                // when the reply is dropped.
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, resultStr);
                ResultEntity entity = parseResult(resultStr);
                if (entity == null) {
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        Type type = new TypeToken<PresentListEntity>() {
                        }.getType();
                        final PresentListEntity presentEntity = (PresentListEntity) parseData(resultStr, type);
                        if (presentEntity == null) {
                            page--;
                            showShortImageToast(R.string.data_fail);
                        } else {
                            // An empty page marks the end: page is rolled back and the footer
                            // switches to its no-more state.
                            if (presentEntity.nodes.size() < 1) {
                                page--;
                                mRecyclerView.setEndNoMore();
                            } else {
                                // The append is posted to mHandler, and notifyDataSetChanged is
                                // called on the RecyclerView's adapter, which is the wrapper.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mData.addAll(presentEntity.nodes);
                                        mRecyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {
                        // Every failure code, "8" included, rolls page back; getError is called
                        // for codes other than "8".
                        page--;
                        if (!entity.getErrorCode().equals("8")) {
                            entity.getError();
                        }
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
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
        // A refresh that comes back with data or code "8" restarts paging at page 1 and replaces
        // mData, so later loads continue from page 2.
        UserApi.getVirtualPresentList("", 0, 0, 1, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String resultStr) {
                // The spinner is stopped in both callbacks so it never stays on after a reply.
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, resultStr);
                ResultEntity entity = parseResult(resultStr);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        Type type = new TypeToken<PresentListEntity>() {
                        }.getType();
                        PresentListEntity presentListEntity = (PresentListEntity) parseData(resultStr, type);
                        if (presentListEntity == null) {
                            showShortImageToast(R.string.data_fail);
                        } else {
                            mData = presentListEntity.nodes;
                            page = 1;
                            // Message 2 is sent here, not the 1 that loadData uses.
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        if (entity.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        } else {
                            // For other codes, mData and page are left unchanged.
                            entity.getError();
                        }
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * 根据布局管理器获取滑动距离
     */
    public int getScrollYDistance(RecyclerViewWithFooter mRecyclerView) {
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        // Only the first visible child is measured, and its height is taken as every row's height.
        int itemHeight = firstVisibleChildView.getHeight();
        // This assumes equal item heights. For example, position 3 in two columns with height 200
        // and top -50 gives 250.
        return (position / layoutManager.getSpanCount()) * itemHeight - firstVisibleChildView.getTop();
    }


    private void smoothMoveToPosition(int mPosition) {
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        // 第一个可见位置
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        // 最后一个可见位置
        int lastItem = layoutManager.findLastVisibleItemPosition();
        // The only caller passes 0, so when any item is visible this first branch runs.
        if (mPosition <= firstItem) {
            // 如果跳转位置firstItem 之前(滑出屏幕的情况)，就smoothScrollToPosition可以直接跳转，
            mRecyclerView.smoothScrollToPosition(mPosition);
        } else if (mPosition <= lastItem) {
            // 如果要跳转的位置在lastItem 之间（可见区域），调用smoothScrollBy来滑动到指定位置
            int top = mRecyclerView.getChildAt(mPosition - firstItem).getTop();
            // The child index is the offset from firstItem: with firstItem 4 and mPosition 6,
            // child 2 is used, and scrolling by its top brings it to the top edge.
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            // 如果要跳转的位置在lastItem 之后，则调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            mRecyclerView.smoothScrollToPosition(mPosition);
        }
    }
}
