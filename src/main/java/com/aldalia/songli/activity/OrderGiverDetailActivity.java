/*
 * Shows one sent-gift order, identified by the "orderNo" intent extra, and lets the user refresh
 * it, pay for it or delete it. onCreate runs loadData. A successful parse stores the detail in
 * mData and sends message 1 through mHandler; every failure sends -1. onResume and pull-to-refresh
 * repeat the same request and send 2 on success. setData copies mData into the views, so it must
 * only run once mData is set. The pay button opens PayActivity, and the title bar's right text
 * deletes the order; both use mData.orderNo.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.GiverDetailAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyGiverPresentDetailEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.MyListView;

import java.lang.reflect.Type;

/**
 * 我送的礼品订单/送礼记录详情
 */

public class OrderGiverDetailActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private String TAG = OrderGiverDetailActivity.class.getSimpleName();

    private TextView tvPay, tvOrderState;
    private TextView tvOrderNo, tvReceiver, tvReceiverNum, tvGiver, tvWish;
    private TextView tvPrice, tvPresentNum, tvPriceAll;
    private MyListView mListView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private GiverDetailAdapter mAdapter;
    /**
     * Latest parsed order detail. It is null until the first successful fetch and is replaced by
     * each later one; the delete, pay and list-click handlers all read it.
     */
    private MyGiverPresentDetailEntity mData;
    private MyApp myApp;
    /**
     * Order number from the launching intent. Every detail request sends it, while delete and pay
     * send mData.orderNo from the loaded detail instead.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        orderNo = getIntent().getStringExtra("orderNo");
        // Starts the first fetch. Its result arrives in a callback, so the views are filled later,
        // not during onCreate.
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("礼单详情");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderGiverDetailActivity.this.finish();
            }
        });
        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("删除");
        // Unlike the received-gift screen, the delete action here is shown for every order state.
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delGiverPresent();
            }
        });
    }

    private void delGiverPresent() {
        // The delete text is wired before any detail has loaded. Returning here keeps a tap that
        // comes before the first successful fetch from reading mData.
        if (mData == null) {
            return;
        }
        // The progress dialog is dismissed first in both callbacks, so it closes whatever the
        // outcome.
        final MyProgressDialog dialog = new MyProgressDialog(OrderGiverDetailActivity.this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.delGiverPresent(myApp.getToken(), mData.orderNo, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                dialog.dismiss();
                Log.i(TAG, s);
                ResultEntity r = parseResult(s);
                // A null from parseResult means the body could not be read as a result, so only a
                // toast is shown and the screen stays open.
                if (r == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (r.isSuccess()) {
                        // On a successful delete the activity finishes, returning to whatever
                        // screen launched it.
                        finish();
                    } else {
                        r.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.order_giver_detail_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);
        // Pull-down gestures call onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this);

        mListView = (MyListView) findViewById(R.id.listView);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderState = (TextView) findViewById(R.id.tv_order_state);
        tvReceiver = (TextView) findViewById(R.id.tv_receiver);
        tvReceiverNum = (TextView) findViewById(R.id.tv_receiver_num);
        tvGiver = (TextView) findViewById(R.id.tv_giver);
        tvWish = (TextView) findViewById(R.id.tv_wish);
        tvPay = (TextView) findViewById(R.id.tv_pay);//付款
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPresentNum = (TextView) findViewById(R.id.tv_present_num);
        tvPriceAll = (TextView) findViewById(R.id.tv_price_all);

        assert tvPay != null;
        tvPay.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Initial fetch. Each failure branch sends -1: unreadable body, server-side failure,
        // unparseable detail and network error. Only a parsed detail sends 1.
        UserApi.getGiverOrderDetail(myApp.getToken(), orderNo, new RequestListener() {
            @Override
            public void requestSuccess(final String s) {
                Log.i(TAG, s);
                ResultEntity r = parseResult(s);
                if (r == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (r.isSuccess()) {
                        // The anonymous TypeToken subclass captures the full generic type, so
                        // parseData knows which entity to build.
                        Type t = new TypeToken<MyGiverPresentDetailEntity>() {
                        }.getType();
                        MyGiverPresentDetailEntity source = parseData(s, t);
                        if (source == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            // mData is assigned before the message is sent, so whatever handles
                            // message 1 sees the new detail.
                            mData = source;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        r.getError();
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
        // 订单号、订单状态、送礼人姓名、祝福语、单个商品金额、商品数量、总商品金额
        // 收礼人姓名、人数、付款按钮
        tvOrderNo.setText(mData.orderNo);
        tvOrderState.setText(mData.orderStateText);
        tvGiver.setText(mData.giverName);
        tvWish.setText(mData.wishes);

        // Prices get a yuan-sign prefix. tvPresentNum shows recipientCount, while tvReceiverNum
        // below shows the size of the circulate list, so the two counts come from different
        // fields.
        tvPrice.setText("￥" + mData.giftSingleAmount);
        tvPresentNum.setText("x" + mData.recipientCount);
        tvPriceAll.setText("￥" + mData.giftTotalAmount);

        // Joins recipient names with commas: names A, B, C give "A,B,C" and "x3". A name is taken
        // without a leading comma while isEmpty(name) still holds, so empty first names add no
        // comma. An empty circulate list leaves name as "" and shows "x0".
        String name = "";
        int length = mData.circulate.size();
        for (int i = 0; i < length; i++) {
            if (isEmpty(name)) {
                name = mData.circulate.get(i).recipientName;
            } else {
                name += "," + mData.circulate.get(i).recipientName;
            }
        }
        tvReceiver.setText(name);
        tvReceiverNum.setText("x" + length);

        // A new adapter is built on every call, so each refresh swaps in the latest manifest.
        mAdapter = new GiverDetailAdapter(this, mData.manifest);
        mListView.setAdapter(mAdapter);

        // position indexes mData.manifest, the same list handed to the adapter, so the tapped
        // row's productID is passed as "id".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderGiverDetailActivity.this, PresentDetailActivity.class);
                intent.putExtra("id", mData.manifest.get(position).productID);
                startActivity(intent);
            }
        });

        // Only orderState 0 shows the pay button; any other value hides it.
        if (mData.orderState == 0) {
            tvPay.setVisibility(View.VISIBLE);
        } else {
            tvPay.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay: {
                // PayActivity gets the order number from the loaded detail. Coming back from it
                // runs onResume, which re-reads the order.
                Intent intent = new Intent(OrderGiverDetailActivity.this, PayActivity.class);
                intent.putExtra("orderNo", mData.orderNo);
                startActivity(intent);
            }
            break;
        }
    }



    /**
     * Runs on every resume, the first one included, and re-fetches the order while showing the
     * refresh spinner. Failures only stop the spinner and show a toast. They send no message and
     * keep the old mData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The field is assigned in initView. If it is still null, both the spinner and the fetch
        // are skipped.
        if (swipeRefreshLayout != null) {
            // setRefreshing is posted to the view's queue rather than called directly, so it runs
            // after work already queued for the view.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            UserApi.getGiverOrderDetail(myApp.getToken(), orderNo, new RequestListener() {
                @Override
                public void requestSuccess(final String s) {
                    // The spinner is stopped first in both callbacks, so it ends regardless of
                    // what the body contains.
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Log.i(TAG, s);
                    ResultEntity r = parseResult(s);
                    if (r == null) {
                        showShortImageToast(R.string.data_fail);
                    } else {
                        if (r.isSuccess()) {
                            Type t = new TypeToken<MyGiverPresentDetailEntity>() {
                            }.getType();
                            MyGiverPresentDetailEntity source = parseData(s, t);
                            if (source == null) {
                                showShortToast(R.string.data_fail);
                            } else {
                                mData = source;
                                // Refreshes send 2 rather than the 1 used by the initial load.
                                mHandler.sendEmptyMessage(2);
                            }
                        } else {
                            r.getError();
                        }
                    }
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

    /**
     * Pull-down refresh: the layout already shows its spinner, so this only clears it, directly
     * rather than by posting, in both callbacks. Success sends 2 as onResume does; failures leave
     * mData unchanged.
     */
    @Override
    public void onRefresh() {
        UserApi.getGiverOrderDetail(myApp.getToken(), orderNo, new RequestListener() {
            @Override
            public void requestSuccess(final String s) {
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, s);
                ResultEntity r = parseResult(s);
                if (r == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (r.isSuccess()) {
                        Type t = new TypeToken<MyGiverPresentDetailEntity>() {
                        }.getType();
                        MyGiverPresentDetailEntity source = parseData(s, t);
                        if (source == null) {
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = source;
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        r.getError();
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
