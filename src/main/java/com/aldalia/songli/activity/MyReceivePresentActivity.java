/*
 * Shows the signed-in user's received presents as a paged list with pull-to-refresh and load-more.
 * Every request goes through UserApi.getMyReceivePresent with the app token, a page number and a
 * page size of 10. Each reply is checked with parseResult and then turned into a
 * MyReceivePresentListEntity by parseData. loadData, onResume and onRefresh replace mData and
 * signal mHandler, while onLoadMore appends to mData. The shared page field is what load-more
 * builds on, and each load-more failure undoes its increment so the next attempt asks for the same
 * page again.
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
import com.aldalia.songli.adapter.MyReceivePresentAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyReceivePresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyReceivePresentActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,OnLoadMoreListener {
    private String TAG="MyReceivePresentActivity";
    private RecyclerViewWithFooter mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout mEmptyView;
    private MyReceivePresentAdapter mAdapter;
    private WrapAdapter<MyReceivePresentAdapter> mWrapAdapter;
    /**
     * Replaced whole by loadData, onResume and onRefresh; only onLoadMore adds to it in place.
     */
    private List<MyReceivePresentListEntity.NodesBean> mData;
    private MyApp myApp;
    /**
     * Page that load-more builds on. It starts at 1, is reset to 1 by onResume and by a successful
     * onRefresh, and is moved up or down only by onLoadMore.
     */
    private int page=1;
    private int pageSize=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is kept for its token, which every request in this screen sends.
        myApp= (MyApp) getApplication();
        // Fetches page 1 as soon as the activity is created.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // swipeRefreshLayout is only assigned in initView, so this reload is skipped while it is
        // still null.
        if(swipeRefreshLayout!=null){
            // The spinner is switched on through the view's message queue rather than directly.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            // Page is reset before the request. A load-more reply still in flight then no longer
            // matches its captured page and is dropped. For example, loadPage 2 against page 1 is
            // dropped, and the next load-more asks for page 2.
            page=1;
            UserApi.getMyReceivePresent(myApp.getToken(), page, pageSize, new RequestListener() {
                @Override
                public void requestSuccess(String json) {
                    // The spinner is stopped on every reply, before parsing, so it also stops when
                    // the reply can't be parsed.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

                    Log.i(TAG, json);
                    ResultEntity result = parseResult(json);
                    if (result == null) {
                        showShortImageToast(R.string.data_fail);
                    } else if (result.isSuccess()) {
                        Type type=new TypeToken<MyReceivePresentListEntity>(){}.getType();
                        MyReceivePresentListEntity entity= parseData(json,type);
                        if (entity==null) {
                            showShortImageToast(R.string.data_fail);
                        } else {
                            mData = entity.nodes;
                            // Uses message 2, the same one onRefresh sends, instead of the 1 that
                            // loadData sends.
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // Error code "8" is handled like a successful reply with no entries: mData
                        // becomes an empty list.
                        if(result.getErrorCode().equals("8")){
                            mData=new ArrayList<>();
                            mHandler.sendEmptyMessage(2);
                        }else {
                            String errorMsg=result.getError();
                        }
                    }
                }
                @Override
                public void requestError(VolleyError e) {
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
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("收到礼物");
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
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView= (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager=new
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mEmptyView= (RelativeLayout) findViewById(R.id.empty_view);
    }

    @Override
    public void loadData() {
        // First-page load. Each failure path sends -1 to mHandler, while success and error code
        // "8" send 1.
        UserApi.getMyReceivePresent(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else if (result.isSuccess()) {
                    Type type=new TypeToken<MyReceivePresentListEntity>(){}.getType();
                    MyReceivePresentListEntity entity= parseData(json,type);
                    if (entity==null) {
                        mHandler.sendEmptyMessage(-1);
                        showShortToast(R.string.data_fail);
                    } else {
                        mData=entity.nodes;
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    if(result.getErrorCode().equals("8")){
                        mData=new ArrayList<>();
                        mHandler.sendEmptyMessage(1);
                    }else {
                        String errorMsg=result.getError();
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
        // An empty mData hides the list and shows the empty view. For example, error code "8"
        // leaves a new ArrayList of size 0, so only the empty view is visible.
        if(mData.size()<1){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // A fresh adapter is built on every call and wrapped in WrapAdapter, which is what the
            // recycler view receives.
            mAdapter=new MyReceivePresentAdapter(this, mData);
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            // Load-more is only hooked up once there is at least one entry.
            mRecyclerView.setOnLoadMoreListener(this);

            //item点击事件
            mAdapter.setOnItemClickListener(new MyReceivePresentAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int position) {
                    Intent intent=new Intent(MyReceivePresentActivity.this,
                            OrderReceiveDetailActivity.class);
                    // position indexes mData, and that entry's trackingNumber is passed under the
                    // "orderNo" extra.
                    intent.putExtra("orderNo",mData.get(position).trackingNumber);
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
        // The page is raised before the request. For example, with page 1 shown, this asks for
        // page 2. If that fails, page goes back to 1, so the next load-more asks for page 2 again.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getMyReceivePresent(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                // The footer is reset before the staleness check, so even a dropped reply ends the
                // loading state.
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    // Each failure path undoes the increment so the same page is requested next
                    // time.
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else if (result.isSuccess()) {
                    Type type=new TypeToken<MyReceivePresentListEntity>(){}.getType();
                    final MyReceivePresentListEntity entity= parseData(json,type);
                    if (entity==null) {
                        page--;
                        showShortImageToast(R.string.data_fail);
                    } else {
                        // An empty page means the end of the list. For example, asking for page 3
                        // and getting no nodes sets page back to 2 and shows the no-more footer.
                        if(entity.nodes.size()<1){
                            page--;
                            mRecyclerView.setEndNoMore();
                        }else {
                            // The append runs through mHandler. getAdapter() returns the
                            // WrapAdapter set in setData, and notifyDataSetChanged makes it
                            // redraw.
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
                    // Any error code rolls the page back; code "8" gets no further handling here.
                    page--;
                    if(result.getErrorCode().equals("8")){
                    }else {
                        String errorMsg=result.getError();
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
        // Pulling to refresh resets paging once page 1 has loaded. The next load-more then asks
        // for page 2.
        UserApi.getMyReceivePresent(myApp.getToken(), 1, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (result.isSuccess()) {
                    Type type=new TypeToken<MyReceivePresentListEntity>(){}.getType();
                    MyReceivePresentListEntity entity= parseData(json,type);

                    if (entity==null) {
                        showShortImageToast(R.string.data_fail);
                    } else {
                        mData = entity.nodes;
                        // Paging is reset only after page 1 has actually been received.
                        page=1;
                        mHandler.sendEmptyMessage(2);
                    }
                } else {
                    if(result.getErrorCode().equals("8")){
                        mData=new ArrayList<>();
                        page=1;
                        mHandler.sendEmptyMessage(2);
                    }else {
                        String errorMsg=result.getError();
                    }
                }
            }
            @Override
            public void requestError(VolleyError e) {
                // On a network error the current list and page are left unchanged.
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }
}
