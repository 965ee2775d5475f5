/*
 * Shows the gifts the signed-in user has received as a paged list fetched through UserApi with the
 * token from MyApp. The first load, pull-to-refresh and load-more each issue the same request with
 * different page numbers and parse the reply in the same way, then report to mHandler with message
 * codes or change mData directly. setData shows either the empty view or the list wrapped in a
 * WrapAdapter, and a click on a row opens OrderGetDetailActivity for that row's order number. page
 * and mData are shared by all three request paths, so a refresh resets paging only once it
 * succeeds.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.OnLoadMoreListener;
import com.ll.libraryll.baserecyclerview.RecyclerViewWithFooter;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.MyGetPresentAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyGetPresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我领取的礼物Activity
 */

public class MyGetPresentActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    private String TAG = "MyGetPresentActivity";
    private MyApp myApp;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    /**
     * Rows of the list; loadData and onRefresh replace it, load-more appends to it, and item
     * clicks index into it, so it must be set before setData runs.
     */
    private List<MyGetPresentListEntity.NodesBean> mData;
    private MyGetPresentAdapter mAdapter;
    private WrapAdapter<MyGetPresentAdapter> mWrapAdapter;
    private RelativeLayout mEmptyView;

    //分页页数
    private int page = 1;
    /**
     * page is 1-based and always names the last page actually loaded; load-more raises it before
     * requesting and lowers it again when nothing is added.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        // Starts the first request at once, using page 1 and pageSize 10.
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("领取的礼物");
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
        // The layout is set here, so all findViewById calls must come after initView.
        setContentView(R.layout.my_present_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);
    }

    @Override
    public void loadData() {
        // Reports the result through mHandler, with 1 once mData has been replaced and -1 on any
        // failure; the failure branches also show a toast except for a server error other than
        // code "8".
        UserApi.getMyGetPresent(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                // A null result or entity means the reply could not be parsed; mData is left
                // unchanged.
                if (result == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type type = new TypeToken<MyGetPresentListEntity>() {
                        }.getType();
                        MyGetPresentListEntity entity = parseData(json, type);
                        if (entity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            // Replaces the whole list, because this path always asks for the
                            // current page, which starts at 1.
                            mData = entity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // Error code "8" is treated as an empty list rather than a failure, so it
                        // still sends 1 and setData then shows the empty view.
                        if (result.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            mHandler.sendEmptyMessage(1);
                        } else {
                            result.getError();
                            mHandler.sendEmptyMessage(-1);
                        }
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
        // Reads mData.size(), so mData must not be null; an empty list hides the RecyclerView and
        // shows the empty view instead of an adapter.
        if (mData.size() < 1) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter = new MyGetPresentAdapter(this, mData);
            mWrapAdapter = new WrapAdapter<MyGetPresentAdapter>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            // A new adapter and wrapper are built every time setData runs, and the load-more
            // listener is attached only when at least one row exists.
            mRecyclerView.setAdapter(mWrapAdapter);
            //加载更多
            mRecyclerView.setOnLoadMoreListener(this);
            //条目的点击事件
            mAdapter.setOnItemClickListener(new MyGetPresentAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int position) {
                    Intent intent = new Intent(MyGetPresentActivity.this,OrderGetDetailActivity.class);
                    // The position indexes mData directly, so it assumes the adapter shows mData
                    // in the same order.
                    intent.putExtra("orderNo", mData.get(position).orderNo);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before requesting; for example, after page 1 has loaded, this
        // asks for page 2.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getMyGetPresent(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                // Clears the footer's loading state on every reply, including dropped ones, so
                // load-more can fire again.
                mRecyclerView.setEndToLoadMore();
                // onRefresh sets page back to 1 on success; if it did so while this request was
                // pending, page no longer matches loadPage (1 versus 2) and the reply is dropped.
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    // Undoes the increment so the next load-more asks for the same page again.
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type type = new TypeToken<MyGetPresentListEntity>() {
                        }.getType();
                        final MyGetPresentListEntity entity = parseData(json, type);
                        if (entity == null) {
                            page--;
                            showShortImageToast(R.string.data_fail);
                        } else {
                            // An empty page means the end of the list: page goes back (3 to 2
                            // after two full pages) and the footer shows that there is nothing
                            // more.
                            if (entity.nodes.size() < 1) {
                                page--;
                                mRecyclerView.setEndNoMore();
                            } else {
                                // The append and notifyDataSetChanged run together in one runnable
                                // on mHandler, so the list never changes without the adapter being
                                // told.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mData.addAll(entity.nodes);
                                        mRecyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {
                        // Any server error, including code "8", rolls back the page without adding
                        // rows.
                        page--;
                        if (!result.getErrorCode().equals("8")) {
                            result.getError();
                        }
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
        // Always asks for page 1 and does not touch page until the reply succeeds, so a failed
        // refresh leaves paging as it was.
        UserApi.getMyGetPresent(myApp.getToken(), 1, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type type = new TypeToken<MyGetPresentListEntity>() {
                        }.getType();
                        MyGetPresentListEntity entity = parseData(json, type);
                        if (entity == null) {
                            showShortImageToast(R.string.data_fail);
                        } else {
                            mData = entity.nodes;
                            // Resetting page here restarts load-more from page 2 and causes any
                            // load-more still in flight to be dropped.
                            page = 1;
                            // Uses message 2 instead of the 1 sent by the first load.
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        if (result.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        } else {
                            result.getError();
                        }
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Stops the refresh spinner on failure as well, so it does not keep spinning after
                // a network error.
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }
}
