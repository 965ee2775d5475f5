/*
 * Shows the signed-in user's received presents as a paged list, and lets each entry be opened,
 * exchanged for balance, cashed out, passed on as a gift or claimed. Every list request goes
 * through UserApi.getMyPresent with the app token, a page number and pageSize. The first load,
 * onResume and pull-to-refresh replace mData and signal mHandler, while load-more appends to mData
 * and notifies the adapter directly. All four request paths share the page field, so its resets
 * and rollbacks decide which page the next scroll asks for. setData marks entries already chosen
 * in PlaceOrderActivity's static selection and rebuilds the adapter around mData.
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
import com.ll.libraryll.dialog.AlertDialog;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.MyPresentAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyPresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyPresentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    private String TAG = "MyPresentActivity";
    private MyApp myApp;
    /**
     * One-based index of the last page merged into mData. onLoadMore raises it before asking and
     * lowers it again whenever nothing is added.
     */
    private int page = 1;
    /**
     * Items requested per page. Every list request sends this same value, including onRefresh,
     * which always asks for page 1.
     */
    private int pageSize = 10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    /**
     * Wraps mAdapter before it is set on mRecyclerView, so later notifications through
     * mRecyclerView.getAdapter() reach this wrapper.
     */
    private WrapAdapter<MyPresentAdapter> mWrapAdapter;
    private MyPresentAdapter mAdapter;
    /**
     * Backing list for the adapter, so adapter positions index straight into it. The first load,
     * onResume and onRefresh replace it as a whole, onLoadMore grows it, and the two exchange
     * calls shrink it.
     */
    private List<MyPresentListEntity.NodesBean> mData;
    private RelativeLayout mEmptyView;

    /**
     * The application object is cast to MyApp to reach the token used by every request, and the
     * first page is requested right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // swipeRefreshLayout is only assigned in initView, so this reload is skipped until the
        // views exist.
        if (swipeRefreshLayout != null) {
            // Posting queues the spinner start on the view's message queue rather than setting it
            // in the middle of onResume.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
            // Reloading from page 1 also makes any load-more reply still in flight see a changed
            // page and drop itself. For example, with loadPage 3 pending, page becomes 1 here and
            // that reply returns at the 1 != 3 check.
            page = 1;
            UserApi.getMyPresent(myApp.getToken(), page, pageSize, new RequestListener() {
                @Override
                public void requestSuccess(String result) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Log.i(TAG, result);
                    ResultEntity resultEntity = parseResult(result);
                    if (resultEntity == null) {
                        showShortImageToast(R.string.data_fail);
                    } else {
                        if (resultEntity.isSuccess()) {
                            // The anonymous TypeToken subclass keeps the generic type at runtime,
                            // so parseData can build a MyPresentListEntity from the same reply
                            // text.
                            Type type = new TypeToken<MyPresentListEntity>() {
                            }.getType();
                            MyPresentListEntity myPresentListEntity = (MyPresentListEntity) parseData(result, type);
                            if (myPresentListEntity == null) {
                                showShortImageToast(R.string.data_fail);
                            } else {
                                mData = myPresentListEntity.nodes;
                                mHandler.sendEmptyMessage(2);
                            }
                        } else {
                            // Error code "8" is handled as a successful empty result rather than a
                            // failure: the list is cleared and the same message 2 is sent.
                            if (resultEntity.getErrorCode().equals("8")) {
                                mData = new ArrayList<>();
                                mHandler.sendEmptyMessage(2);
                            } else {
                                resultEntity.getError();
                            }
                        }
                    }
                }

                @Override
                public void requestError(VolleyError error) {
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
        titleBar.setTitleText("我的礼物");
        titleBar.IsShowBackImageView(true);
        // The back arrow just closes this screen.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // The layout must be inflated before any findViewById below. Every view the callbacks use
        // is looked up once in this method.
        setContentView(R.layout.my_present_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        // Vertical, non-reversed list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);
    }

    @Override
    public void loadData() {
        // Uses the current page, which is 1 when the activity is created. Each failure branch
        // sends message -1 and a usable reply sends 1, unlike the reload paths, which send 2.
        UserApi.getMyPresent(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);
                ResultEntity resultEntity = parseResult(result);
                if (resultEntity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<MyPresentListEntity>() {
                        }.getType();
                        MyPresentListEntity myPresentListEntity = (MyPresentListEntity) parseData(result, type);
                        if (myPresentListEntity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = myPresentListEntity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        if (resultEntity.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            mHandler.sendEmptyMessage(1);
                        } else {
                            resultEntity.getError();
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
        // Reads mData, which each list callback assigns just before sending its handler message; a
        // null list would fail here at size().
        int len = mData.size();
        int size = PlaceOrderActivity.mDataPresentInPresentChoose.size();
        // Marks every entry whose id also appears in PlaceOrderActivity's static selection by
        // comparing each of the len entries with each of the size chosen ones. For example, with
        // ids 4 and 7 loaded and 7 already chosen, only the second entry gets isChoose 1.
        // Unmatched entries keep whatever value they had.
        for (int i = 0; i < len; i++) {
            MyPresentListEntity.NodesBean nodesBeanEntity = mData.get(i);
            for (int j = 0; j < size; j++) {
                MyPresentListEntity.NodesBean nodesBean = PlaceOrderActivity.mDataPresentInPresentChoose.get(j);
                if (nodesBeanEntity.id == nodesBean.id) {
                    nodesBeanEntity.isChoose = 1;
                }
            }

        }
        // An empty list hides the list view and shows mEmptyView, and no new adapter or load-more
        // listener is set in this branch.
        if (mData.size() < 1) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // A fresh adapter and wrapper are built on every call, so adapter state does not carry
            // over from the previous list.
            mAdapter = new MyPresentAdapter(this, mData);
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            // The load-more listener is only attached once there is at least one entry.
            mRecyclerView.setOnLoadMoreListener(this);
            mAdapter.setOnItemClickListener(new MyPresentAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int position) {
                    MyPresentListEntity.NodesBean mPresent = mData.get(position);
                    // An entry with an empty manifest opens nothing. Otherwise the detail screen
                    // gets the first manifest item's productID.
                    if (mPresent.manifest.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(MyPresentActivity.this, PresentDetailActivity.class);
                    intent.putExtra("id", mPresent.manifest.get(0).productID);
                    startActivity(intent);
                }

                @Override
                public void onCashListener(int position) {
                    // Cash-out sends the same exchange request as the exchange button and then
                    // opens CashActivity on success.
                    exchangeAndCash(position, mData.get(position).id);
                }

                @Override
                public void onToGiveListener(int position) {
                    // The chosen entry is flagged and wrapped in a one-item ArrayList, which is
                    // Serializable, before being sent under "present_in_present".
                    List<MyPresentListEntity.NodesBean> mDataPresent = new ArrayList<>();
                    mData.get(position).isChoose = 1;
                    mDataPresent.add(mData.get(position));
                    Intent intent = new Intent(MyPresentActivity.this, PlaceOrderActivity.class);
                    intent.putExtra("present_in_present", (Serializable) mDataPresent);
                    startActivity(intent);
                }

                @Override
                public void onExchangeListener(int position) {
                    // Asks for confirmation before exchanging. The request only starts from the
                    // positive button, and both buttons close the dialog.
                    final AlertDialog dialog = new AlertDialog(MyPresentActivity.this);
                    dialog.builder();

                    dialog.setMsg("确定将商品兑换成余额吗？");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exchangePresent(position, mData.get(position).id);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onGetListener(int position) {
                    // Passes the whole entry to GetPresentActivity under the "present" key.
                    MyPresentListEntity.NodesBean nodesBean = mData.get(position);
                    Intent intent = new Intent(MyPresentActivity.this, GetPresentActivity.class);
                    intent.putExtra("present", nodesBean);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows a progress dialog, sends the exchange request for productID and, on success, removes
     * the entry at position from mData and redraws. Both callbacks dismiss the dialog first, so it
     * closes whatever the outcome.
     */
    private void exchangePresent(final int position, int productID) {
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.exchangePresent(myApp.getToken(), productID, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();
                Log.i(TAG, result);
                ResultEntity resultEntity = parseResult(result);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        // position is the index from the click. Removing it shifts every later
                        // entry down by one, and notifyDataSetChanged then redraws the whole list.
                        mData.remove(position);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Sends the same request and removal as exchangePresent, and opens CashActivity only after a
     * successful exchange.
     */
    private void exchangeAndCash(final int position, int productID) {
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.exchangePresent(myApp.getToken(), productID, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();
                Log.i(TAG, result);
                ResultEntity resultEntity = parseResult(result);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        mData.remove(position);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        Intent intent = new Intent(MyPresentActivity.this, CashActivity.class);
                        startActivity(intent);
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // page advances first so the request asks for the next page, and each failure branch below
        // steps it back so the next scroll retries the same page. For example, after page 2 has
        // loaded, page becomes 3, and an empty reply sets it back to 2.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getMyPresent(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // The footer is reset to its load-more state before the stale check, so a dropped
                // reply still resets it.
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, result);
                ResultEntity resultEntity = parseResult(result);
                if (resultEntity == null) {
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<MyPresentListEntity>() {
                        }.getType();
                        final MyPresentListEntity myPresentListEntity = (MyPresentListEntity) parseData(result, type);
                        if (myPresentListEntity == null) {
                            page--;
                            showShortImageToast(R.string.data_fail);
                        } else {
                            // An empty page ends the list: the footer switches to no-more and page
                            // rolls back.
                            if (myPresentListEntity.nodes.size() < 1) {
                                page--;
                                mRecyclerView.setEndNoMore();
                            } else {
                                // The append and the adapter notification run together as one task
                                // posted to mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mData.addAll(myPresentListEntity.nodes);
                                        mRecyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    } else {
                        // Every server-side failure, including code "8", rolls page back. Only
                        // codes other than "8" call getError.
                        page--;
                        if (!resultEntity.getErrorCode().equals("8")) {
                            resultEntity.getError();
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
        // Always asks for page 1, but resets page only after a usable reply, so on failure the
        // current list and page are kept.
        UserApi.getMyPresent(myApp.getToken(), 1, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // The spinner is stopped on every reply, before the result is checked.
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, result);
                ResultEntity resultEntity = parseResult(result);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<MyPresentListEntity>() {
                        }.getType();
                        MyPresentListEntity myPresentListEntity = (MyPresentListEntity) parseData(result, type);
                        if (myPresentListEntity == null) {
                            showShortImageToast(R.string.data_fail);
                        } else {
                            mData = myPresentListEntity.nodes;
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // Code "8" clears the list and resets paging just as a normal first page
                        // would.
                        if (resultEntity.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        } else {
                            resultEntity.getError();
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
}
