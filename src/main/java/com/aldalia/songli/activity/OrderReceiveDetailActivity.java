/*
 * Shows one received-gift order, fetched with the "orderNo" intent extra, and lets the user
 * confirm receipt or delete it. loadData stores the parsed detail in mData and sends message 1
 * through mHandler, or -1 on any failure. Pull-to-refresh and updateData repeat the fetch and send
 * 2 on success. setData fills the views from mData and shows the confirm button only in state 1.
 * Confirming goes through a dialog to receivePresent, whose success calls updateData to re-read
 * the order. Delete and confirm both send mData.trackingNumber, not the intent's orderNo.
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
import com.ll.libraryll.dialog.AlertDialog;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.ReceiveDetailAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyReceivePresentDetailEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.MyListView;

import java.lang.reflect.Type;

/**
 * 我收的礼品订单/收礼记录详情
 */

public class OrderReceiveDetailActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private String TAG = OrderReceiveDetailActivity.class.getSimpleName();

    private TextView tvOrderNo, tvOrderState, tvGiver, tvWish, tvReceive;
    private MyListView mListView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ReceiveDetailAdapter mAdapter;
    /**
     * Latest parsed detail. It is null until a fetch succeeds, and each successful fetch replaces
     * it. Delete, confirm, list clicks and setData all read it.
     */
    private MyReceivePresentDetailEntity mData;
    private MyApp myApp;
    /**
     * Taken from the launching intent and used only for fetching the detail.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        orderNo = getIntent().getStringExtra("orderNo");
        // Starts the first fetch; its result arrives in a callback.
        loadData();
    }

    /**
     * Re-fetches the detail with the spinner showing, and is called after a successful receipt
     * confirmation. Success replaces mData and sends 2. Failures only stop the spinner and show a
     * toast, leaving the old detail in place.
     */
    public void updateData(){
        // Skips both the spinner and the request if initView has not yet assigned the layout.
        if (swipeRefreshLayout != null) {
            // Posted to the view's queue so the spinner change runs after work already queued for
            // the view.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            UserApi.getReceiveOrderDetail(myApp.getToken(), orderNo, new RequestListener() {
                @Override
                public void requestSuccess(final String s) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    Log.i(TAG, s);
                    ResultEntity r = parseResult(s);
                    if(r == null){
                        showShortImageToast(R.string.data_fail);
                    }else {
                        if (r.isSuccess()) {
                            // The anonymous TypeToken subclass keeps the entity type for
                            // parseData.
                            Type t = new TypeToken<MyReceivePresentDetailEntity>() {}.getType();
                            MyReceivePresentDetailEntity source = parseData(s, t);
                            if(source == null){
                                showShortToast(R.string.data_fail);
                            }else {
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
        titleBar.setTitleText("礼物详情");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderReceiveDetailActivity.this.finish();
            }
        });
        // The delete text appears only when a detail is already loaded and its state is 2.
        // Otherwise the title bar gets no right-text action, and since this listener is
        // delReceivePresent's only caller in the class, delete cannot be reached.
        if (mData != null && mData.state == 2) {
            titleBar.IsShowRightTextView(true);
            titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
            titleBar.setRightText("删除");
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delReceivePresent();
                }
            });
        }
    }

    /**
     * Has no null check on mData and relies on the title-bar wiring above, which happens only when
     * mData is non-null.
     */
    private void delReceivePresent() {
        final MyProgressDialog dialog = new MyProgressDialog(OrderReceiveDetailActivity.this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.delReceivePresent(myApp.getToken(), mData.trackingNumber, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                // Dismissed first in both callbacks, so the dialog closes whatever the outcome.
                dialog.dismiss();
                Log.i(TAG, s);
                ResultEntity r = parseResult(s);
                if(r == null){
                    showShortImageToast(R.string.data_fail);
                }else {
                    if(r.isSuccess()){
                        // A successful delete closes this screen.
                        finish();
                    }else {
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
        setContentView(R.layout.order_receive_detail_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light, android.R.color.holo_green_light);
        // Pull-down gestures call onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this);

        mListView = (MyListView) findViewById(R.id.listView);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvOrderState = (TextView) findViewById(R.id.tv_order_state);
        tvGiver = (TextView) findViewById(R.id.tv_giver);
        tvWish = (TextView) findViewById(R.id.tv_wish);
        tvReceive = (TextView) findViewById(R.id.tv_receive);//确认收货

        assert tvReceive != null;
        tvReceive.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Initial fetch. Every failure branch sends -1, and only a parsed detail sends 1, after
        // mData is set.
        UserApi.getReceiveOrderDetail(myApp.getToken(), orderNo, new RequestListener() {
            @Override
            public void requestSuccess(final String s) {
                Log.i(TAG, s);
                ResultEntity r = parseResult(s);
                if(r == null){
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                }else {
                    if (r.isSuccess()) {
                        Type t = new TypeToken<MyReceivePresentDetailEntity>() {}.getType();
                        MyReceivePresentDetailEntity source = parseData(s, t);
                        if(source == null){
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        }else {
                            // Assigned before sending 1, so whatever handles the message sees the
                            // new detail.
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
        // 订单号、订单状态、送礼人姓名、祝福语、礼物清单、确认收货按钮
        tvOrderNo.setText(mData.trackingNumber);
        tvOrderState.setText(mData.stateText);
        tvGiver.setText(mData.giverName);
        tvWish.setText(mData.wishes);

        // A new adapter is built on each call, so a refreshed manifest replaces the old one.
        mAdapter = new ReceiveDetailAdapter(this, mData.manifest);
        mListView.setAdapter(mAdapter);

        // position indexes mData.manifest, the same list given to the adapter, so the tapped row's
        // productID is passed as "id".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderReceiveDetailActivity.this, PresentDetailActivity.class);
                intent.putExtra("id", mData.manifest.get(position).productID);
                startActivity(intent);
            }
        });
        // Only state 1 shows the confirm-receipt button; every other state hides it.
        if(mData.state == 1){
            tvReceive.setVisibility(View.VISIBLE);
        }else {
            tvReceive.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_receive:{
                // Asks before confirming. "取消" just closes the dialog, while "确认" sends the
                // receipt request and closes the dialog without waiting for the response.
                final AlertDialog dialog = new AlertDialog(this);
                dialog.builder();
                dialog.setMsg("确认接收礼物吗？");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receivePresent();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            break;
        }
    }

    /**
     * Confirms receipt on the server using the loaded detail's trackingNumber. Success calls
     * updateData, so the order's new state is fetched and shown. Failures show a toast and leave
     * the screen as it was.
     */
    private void  receivePresent(){
        UserApi.receivePresent(myApp.getToken(),mData.trackingNumber, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i(TAG, s);
                ResultEntity r = parseResult(s);
                if(r == null){
                    showShortImageToast(R.string.data_fail);
                }else {
                    if(r.isSuccess()){
                        updateData();
                    }else {
                        r.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                showShortImageToast(R.string.load_result_fail);
            }
        });

    }

    /**
     * Pull-down refresh: the layout already shows its spinner, so both callbacks only clear it,
     * directly rather than by posting. Success replaces mData and sends 2, like updateData;
     * failures keep the old detail.
     */
    @Override
    public void onRefresh() {
        UserApi.getReceiveOrderDetail(myApp.getToken(), orderNo, new RequestListener() {
            @Override
            public void requestSuccess(final String s) {
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, s);
                ResultEntity r = parseResult(s);
                if(r == null){
                    showShortImageToast(R.string.data_fail);
                }else {
                    if (r.isSuccess()) {
                        Type t = new TypeToken<MyReceivePresentDetailEntity>() {}.getType();
                        MyReceivePresentDetailEntity source = parseData(s, t);
                        if(source == null){
                            showShortToast(R.string.data_fail);
                        }else {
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
