/*
 * Shows the user's wallet: a header with the balance and a cash-out link above a paged,
 * pull-to-refresh list of cash records, plus a title-bar link to the account list. loadData fires
 * two independent requests, one for the balance and one for page 1 of the list; each stores its
 * result in a field and signals the base class's mHandler. setData then builds the header and
 * adapter from whichever fields are set. onLoadMore appends further pages of pageSize records,
 * with page tracking the last page loaded, and onRefresh replaces the list with page 1. In the
 * list callbacks, a server error code of "-6" is treated as an empty result rather than a failure.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.OnLoadMoreListener;
import com.ll.libraryll.baserecyclerview.RecyclerViewWithFooter;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.CashListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.BalanceEntity;
import com.aldalia.songli.entity.CashListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private String TAG = "WalletActivity";

    /**
     * Holds the session token passed to every UserApi call. It is set in onCreate, before onResume
     * first triggers loadData.
     */
    private MyApp myApp;

    private RecyclerViewWithFooter mRecyclerView;
    private List<CashListEntity.NodesBean> mData;
    private WrapAdapter<CashListAdapter> mWrapAdapter;
    private LinearLayout layoutHead;
    private TextView tvBalance, tvCash;
    private CashListAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * page is the last list page requested or loaded. Load-more failures decrement it so the same
     * page is asked for again.
     */
    private int page = 1, pageSize = 10;

    /**
     * Written by the balance request in loadData and read in setData. It stays null until the
     * first successful balance reply.
     */
    private BalanceEntity balanceEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches balance and list every time the screen returns to the foreground, including
        // after CashActivity or CashTypeListActivity, restarting the list at page 1.
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("我的钱包");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletActivity.this.finish();
            }
        });

        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("账户");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletActivity.this, CashTypeListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.wallet_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerViewWithFooter) this.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Inflated without a parent because it is not placed in the layout here. setData attaches
        // it as the list header through WrapAdapter, which is where tvBalance and tvCash become
        // visible.
        layoutHead = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.wallet_recycler_header, null);
        tvBalance = (TextView) layoutHead.findViewById(R.id.tv_balance);
        tvCash = (TextView) layoutHead.findViewById(R.id.tv_cash);
        assert tvCash != null;
        tvCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WalletActivity.this, CashActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {
        // The balance and list requests run in parallel, with no ordering between their replies.
        // Each reply signals the handler on its own, so setData has to cope with either field
        // still being null.
        UserApi.getBalance(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i(TAG, s);
                ResultEntity resultEntity = parseResult(s);
                if (resultEntity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<BalanceEntity>() {
                        }.getType();
                        BalanceEntity entity = (BalanceEntity) parseData(s, type);
                        if (entity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            balanceEntity = entity;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        resultEntity.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });

        // Resetting page here makes later onLoadMore calls count on from the first page that this
        // request reloads.
        page = 1;
        UserApi.getCashList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i(TAG, s);
                ResultEntity resultEntity = parseResult(s);
                if (resultEntity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<CashListEntity>() {
                        }.getType();
                        CashListEntity entity = (CashListEntity) parseData(s, type);
                        if (entity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = entity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else if (resultEntity.getErrorCode().equals("-6")) {
                        mData = new ArrayList<>();
                        mHandler.sendEmptyMessage(1);
                    } else {
                        resultEntity.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {
        // The balance text is the yen sign followed by the raw field. For example, a balance of
        // 12.5 shows as "￥12.5".
        if (balanceEntity != null) {
            tvBalance.setText("￥" + balanceEntity.balance);
        }
        // Each call replaces the adapter with a fresh one wrapping the current mData, re-adds the
        // header and registers the load-more listener. Because the listener is attached only here,
        // onLoadMore cannot run before mData holds a list.
        if (mData != null) {
            mAdapter = new CashListAdapter(this, mData);
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            mWrapAdapter.addHeaderView(layoutHead);
            mRecyclerView.setOnLoadMoreListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, so it names the page being fetched. For example,
        // with page at 1 the call asks for page 2, and any failure below sets it back to 1.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getCashList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                // The footer's loading state is ended before the stale check, so even a dropped
                // reply frees the list for the next load-more.
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, s);
                ResultEntity resultEntity = parseResult(s);
                if (resultEntity == null) {
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<CashListEntity>() {
                        }.getType();
                        final CashListEntity entity = (CashListEntity) parseData(s, type);
                        if (entity == null) {
                            page--;
                            showShortImageToast(R.string.data_fail);
                        } else {
                            // An empty page marks the end of the list: page is rolled back and the
                            // footer is switched to its no-more state.
                            if (entity.nodes.size() < 1) {
                                page--;
                                mRecyclerView.setEndNoMore();
                            } else {

                                // The append and notify are posted to mHandler rather than done
                                // inline, so they run from the handler's queue after this callback
                                // returns.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mData.addAll(entity.nodes);
                                        // getAdapter() returns the WrapAdapter set in setData, so
                                        // the notification goes to the wrapper that holds both the
                                        // header and the rows.
                                        mRecyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {
                        // Any non-success reply, including code "-6", rolls page back without
                        // ending the footer, so a later scroll asks for the same page again.
                        page--;
                        if (!resultEntity.getErrorCode().equals("-6")) {
                            resultEntity.getError();
                        }
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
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
        // Asks for page 1 explicitly and leaves page untouched until a reply succeeds, so a failed
        // refresh keeps the current list and its paging position. Only the list is re-fetched
        // here, not the balance.
        UserApi.getCashList(myApp.getToken(), 1, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                // The spinner is stopped before any parsing, in this callback and in requestError,
                // so it does not stay on after a reply.
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, s);
                ResultEntity resultEntity = parseResult(s);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<CashListEntity>() {
                        }.getType();
                        CashListEntity entity = (CashListEntity) parseData(s, type);
                        if (entity == null) {
                            showShortImageToast(R.string.data_fail);
                        } else {
                            // mData now points to a new list, and page returns to 1. That reset is
                            // also what makes any load-more reply still in flight fail its stale
                            // check.
                            mData = entity.nodes;
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        }
                    } else if (resultEntity.getErrorCode().equals("-6")) {
                        mData = new ArrayList<>();
                        page = 1;
                        mHandler.sendEmptyMessage(2);
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }
}
