/*
 * Shows a paged list of presents the user has given, fetched with the app token through
 * UserApi.getMyGivenPresent. The first page is requested in onCreate and again on every onResume
 * and pull-to-refresh; each of these resets page to 1 and replaces mData. onLoadMore requests the
 * next page and appends to the same list. Results reach mHandler as message codes, and setData
 * builds the adapter over mData using the views found in initView. The shared page counter is
 * rolled back whenever a later page fails or comes back empty.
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
import com.aldalia.songli.adapter.MyGivenPresentAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyGivenPresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 送出的礼物
 */
public class MyGivenPresentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private String TAG = "MyReceivePresentActivity";
    private RecyclerViewWithFooter mRecyclerView;
    private RelativeLayout mEmptyView;
    /**
     * Backing list for the adapter; onResume, onRefresh and loadData replace the whole list, while
     * onLoadMore appends to it in place.
     */
    private List<MyGivenPresentListEntity.NodesBean> mData;
    /**
     * Wraps mAdapter for the footer-capable RecyclerViewWithFooter; onLoadMore notifies through
     * the view's adapter, which is this wrapper.
     */
    private WrapAdapter<MyGivenPresentAdapter> mWrapAdapter;
    private MyGivenPresentAdapter mAdapter;
    private MyApp myApp;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * page is the 1-based page last requested; pageSize is the item count asked for per request,
     * fixed at 10.
     */
    private int page = 1, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so every request can read the current token from the application object.
        myApp= (MyApp) getApplication();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // swipeRefreshLayout stays null until initView has run, so this check skips the reload
        // until the views exist.
        if (swipeRefreshLayout!=null){
            // Posting defers the spinner change to the view's message queue instead of changing it
            // inside onResume.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            // Resuming always reloads from the first page, discarding any pages that onLoadMore
            // appended.
            page=1;
            UserApi.getMyGivenPresent(myApp.getToken(),page,pageSize, new RequestListener() {
                @Override
                public void requestSuccess(String s) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Log.i(TAG,s);
                    ResultEntity entityResult = parseResult(s);
                    // The do-while(false) body runs once; each break jumps past the rest, so the
                    // checks form an early-exit chain.
                    do {
                        if (entityResult == null) {
                            showShortImageToast(R.string.data_fail);
                            break;
                        }
                        if (entityResult.isSuccess()) {
                            Type type = new TypeToken<MyGivenPresentListEntity>() {
                            }.getType();
                            MyGivenPresentListEntity entityData = (MyGivenPresentListEntity) parseData(s, type);
                            if (entityData == null) {
                                showShortImageToast(R.string.data_fail);
                                break;
                            }
                            mData = entityData.nodes;
                            mHandler.sendEmptyMessage(2);
                            break;
                        }
                        // A failed reply with error code "8" is treated as an empty result: the
                        // list is cleared and shown instead of raising an error toast.
                        if (entityResult.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            mHandler.sendEmptyMessage(2);
                            break;
                        }
                        entityResult.getError();
                    } while (false);
                }

                @Override
                public void requestError(VolleyError volleyError) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    showShortImageToast(R.string.load_result_fail);
                }
            });
        }
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar=(TitleBar)findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this,R.color.red_text));
        titleBar.setTitleText("送出的礼物");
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
        setContentView(R.layout.my_present_activity);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,android.R.color.holo_blue_light,android.R.color.holo_green_light);//设置下拉刷新 颜色改变
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);

        //纵向布局
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // setData shows this view in place of the list when mData has no items.
        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);
    }

    @Override
    public void loadData() {
        UserApi.getMyGivenPresent(myApp.getToken(),page,pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i(TAG,s);
                ResultEntity entityResult = parseResult(s);
                do {
                    if (entityResult == null) {
                        // Code -1 marks a failed first load; the success paths here send 1, while
                        // onResume and onRefresh send 2.
                        mHandler.sendEmptyMessage(-1);
                        showShortImageToast(R.string.data_fail);
                        break;
                    }
                    if (entityResult.isSuccess()) {
                        Type type = new TypeToken<MyGivenPresentListEntity>() {
                        }.getType();
                        MyGivenPresentListEntity entityData = (MyGivenPresentListEntity) parseData(s, type);
                        if (entityData == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                            break;
                        }
                        mData = entityData.nodes;
                        mHandler.sendEmptyMessage(1);
                        break;
                    }
                    if (entityResult.getErrorCode().equals("8")) {
                        mData = new ArrayList<>();
                        mHandler.sendEmptyMessage(1);
                        break;
                    }
                    entityResult.getError();
                    mHandler.sendEmptyMessage(-1);
                } while (false);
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
        // mData is non-null here on the shown paths, since every send of 1 or 2 first assigns it;
        // for example, error code "8" sets an empty list, so the empty view is shown.
        if (mData.size() < 1) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // A new adapter is built on each call, so a list replaced by a refresh gets an adapter
            // bound to the new list.
            mAdapter = new MyGivenPresentAdapter(this, mData);
            //使用WrapAdapter封装，并调用adjustSpanSize方法
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            // Load-more is only hooked up once there is at least one item.
            mRecyclerView.setOnLoadMoreListener(this);
            mAdapter.setOnItemClickListener(new MyGivenPresentAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int i) {
                    Intent intent=new Intent(MyGivenPresentActivity.this, OrderGiverDetailActivity.class);
                    // Passes the clicked entry's order number to the detail screen under the key
                    // "orderNo".
                    intent.putExtra("orderNo",mData.get(i).orderNo);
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
        // page is raised before the request so the reply can be compared with it; for example,
        // with page 1 shown, the request asks for page 2 and loadPage holds 2.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getMyGivenPresent(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                // The footer is reset before the staleness check so it leaves its loading state
                // even for a dropped reply.
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, s);
                ResultEntity entityResult = parseResult(s);
                do {
                    if (entityResult == null) {
                        // Each failure path lowers page again, so the next scroll retries the same
                        // page; for example, page 2 failing puts page back to 1.
                        page--;
                        showShortImageToast(R.string.data_fail);
                        break;
                    }
                    if (entityResult.isSuccess()) {
                        Type type = new TypeToken<MyGivenPresentListEntity>() {
                        }.getType();
                        final MyGivenPresentListEntity entityData = (MyGivenPresentListEntity) parseData(s, type);
                        if (entityData == null) {
                            page--;
                            showShortImageToast(R.string.data_fail);
                            break;
                        }
                        // An empty page means the end of the list: page is rolled back and the
                        // footer switches to its no-more state.
                        int size = entityData.nodes.size();
                        if (size < 1) {
                            page--;
                            mRecyclerView.setEndNoMore();
                            break;
                        }
                        // The append and the notify run together as one posted task on mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mData.addAll(entityData.nodes);
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                    // Any other non-success reply, including code "8", also rolls page back.
                    page--;
                    if (entityResult.getErrorCode().equals("8")) {
                        break;
                    }
                    entityResult.getError();
                } while (false);
            }

            @Override
            public void requestError(VolleyError volleyError) {
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                // Only a current reply rolls page back; a stale one must not undo the reset done
                // by a refresh.
                page--;
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1; since onLoadMore always raises page to at least 2, any of its
        // replies still in flight now count as stale.
        page=1;
        UserApi.getMyGivenPresent(myApp.getToken(),page,pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                // The spinner is cleared directly in the callback here, whereas onResume posts the
                // change.
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG,s);
                ResultEntity entityResult = parseResult(s);
                do {
                    if (entityResult == null) {
                        showShortImageToast(R.string.data_fail);
                        break;
                    }
                    if (entityResult.isSuccess()) {
                        Type type = new TypeToken<MyGivenPresentListEntity>() {
                        }.getType();
                        MyGivenPresentListEntity entityData = (MyGivenPresentListEntity) parseData(s, type);
                        if (entityData == null) {
                            showShortImageToast(R.string.data_fail);
                            break;
                        }
                        mData = entityData.nodes;
                        // Code 2 is the same signal onResume sends after reloading the first page.
                        mHandler.sendEmptyMessage(2);
                        break;
                    }
                    if (entityResult.getErrorCode().equals("8")) {
                        mData = new ArrayList<>();
                        mHandler.sendEmptyMessage(2);
                        break;
                    }
                    entityResult.getError();
                } while (false);
            }

            @Override
            public void requestError(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }
}
