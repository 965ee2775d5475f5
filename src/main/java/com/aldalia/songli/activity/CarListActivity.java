/*
 * Shows the token's cart as a paged list, lets the user select rows, change quantities or delete
 * rows, keeps a running total of the selected rows, and sends the selection on to
 * PlaceOrderActivity. Every server call goes through UserApi with the token from MyApp and a
 * RequestListener. Replies are parsed with parseResult and parseData, and list loads report back
 * through mHandler message codes: 1 after the first load, 2 after a refresh and -1 on failure.
 * mDataList is the shared state: setData takes it from the first node of mData, and the row
 * callbacks and the two bottom-bar controls edit its isChoose and quantity fields in place. Each
 * such edit is followed by notifyDataSetChanged and updateCarPrice. The page counter tracks the
 * last page actually shown and is stepped back whenever a load-more adds nothing.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.OnLoadMoreListener;
import com.ll.libraryll.baserecyclerview.RecyclerViewWithFooter;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.CarListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.CarListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, pull-to-refresh and load-more listener, so all three kinds of callback
 * share the fields of one instance.
 */
public class CarListActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private MyApp myApp;
    private static String TAG = "CarListActivity";
    /**
     * Page number used by loadData and load-more; it starts at 1 and only goes back to 1 when a
     * refresh reply is accepted.
     */
    private int page = 1;
    private int pageSize = 10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    /**
     * Last parsed list response; setData reads the manifest of its first node.
     */
    private CarListEntity mData;
    /**
     * Rows on screen, edited in place by the callbacks below, which index into it by adapter
     * position; it keeps its old contents when a response has no nodes.
     */
    private List<CarListEntity.NodesBean.ManifestBean> mDataList;
    private CarListAdapter mAdapter;
    private WrapAdapter<CarListAdapter> mWrapAdapter;
    private RelativeLayout mEmptyView;
    private ImageView imgChooseAll;
    private LinearLayout layoutChooseAll;
    private TextView tvPriceAll;
    private TextView tvGivePresent;
    /**
     * Select-all flag, 0 or 1, kept in step with the btn_c_open/btn_c_close icon; each row has its
     * own isChoose flag with the same two values.
     */
    private int isChooseAll = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before loadData because every request reads the token from it.
        myApp = (MyApp) getApplication();

        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("购物车");
        titleBar.IsShowBackImageView(true);
        // The back arrow only closes this screen.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // The layout is set here, so the findViewById calls that follow depend on this running
        // first.
        setContentView(R.layout.car_list_activity);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        // Pulling down calls onRefresh on this activity.
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);

        layoutChooseAll = (LinearLayout) findViewById(R.id.layout_choose_all);
        imgChooseAll = (ImageView) findViewById(R.id.img_choose_all);
        tvPriceAll = (TextView) findViewById(R.id.tv_price_all);
        tvGivePresent = (TextView) findViewById(R.id.tv_give_present);

        assert imgChooseAll != null;
        imgChooseAll.setOnClickListener(this);
        assert tvGivePresent != null;
        tvGivePresent.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Requests the current page, which is 1 unless load-more has moved it, with pageSize rows.
        UserApi.getCarList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);

                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    // Code -1 reports failure, and the toast tells the user the reply could not be
                    // read.
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Type type = new TypeToken<CarListEntity>() {
                    }.getType();
                    CarListEntity data = (CarListEntity) parseData(result, type);
                    if (data == null) {
                        mHandler.sendEmptyMessage(-1);
                        showShortToast(R.string.data_fail);
                    } else {
                        mData = data;
                        mHandler.sendEmptyMessage(1);
                    }
                } else if (entity.getErrorCode().equals("8")) {
                    mData = new CarListEntity();
                    mDataList = new ArrayList<>();
                    mHandler.sendEmptyMessage(1);
                } else {
                    entity.getError();
                    mHandler.sendEmptyMessage(-1);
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
        // Each call resets the bottom bar to no selection: the all flag, its icon and a zero
        // total.
        isChooseAll = 0;
        imgChooseAll.setImageResource(R.mipmap.btn_c_close);
        tvPriceAll.setText("合计:￥0.00");

        // Only the first node's manifest is used; with no nodes, mDataList is left as it was.
        if (mData != null && mData.nodes != null && mData.nodes.size() > 0) {
            mDataList = mData.nodes.get(0).manifest;
        }

        if (mDataList != null) {
            // An empty list hides the list and the bottom bar, shows the empty view and returns
            // before any adapter is built.
            if (mDataList.size() < 1) {
                mRecyclerView.setVisibility(View.GONE);
                layoutChooseAll.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            mRecyclerView.setVisibility(View.VISIBLE);
            layoutChooseAll.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);

            // A fresh adapter is built on every call and wrapped, so mRecyclerView.getAdapter()
            // later returns the wrapper, on which row edits call notifyDataSetChanged.
            mAdapter = new CarListAdapter(CarListActivity.this, mDataList, isChooseAll);

            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);

            // Scrolling to the end then triggers onLoadMore.
            mRecyclerView.setOnLoadMoreListener(CarListActivity.this);

            mAdapter.setOnItemClickListener(new CarListAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int position) {
                }

                @Override
                public void onSubListener(int position) {
                    CarListEntity.NodesBean.ManifestBean coupon = mDataList.get(position);
                    // Minus does nothing at quantity 1, so this path never asks for less than 1;
                    // for example, 3 sends 2 and 1 sends nothing.
                    if (coupon.quantity > 1){
                        updateNum(position, coupon.id, coupon.quantity - 1);
                    }
                }

                @Override
                public void onPlusListener(int position) {
                    CarListEntity.NodesBean.ManifestBean coupon = mDataList.get(position);
                    // Plus has no upper bound here; the new count is applied locally only after
                    // the server accepts it.
                    updateNum(position, coupon.id, coupon.quantity + 1);
                }

                @Override
                public void onDelListener(int position) {
                    CarListEntity.NodesBean.ManifestBean coupon = mDataList.get(position);
                    // Deletion goes by row id, not position, and the row leaves the list only once
                    // the server confirms.
                    delPresentInCar(coupon.id);
                }

                @Override
                public void onChooseListener(int position) {

                    // Toggles the row between 0 and 1 and redraws before recalculating the total.
                    if (mDataList.get(position).isChoose == 0){
                        mDataList.get(position).isChoose = 1;
                        mRecyclerView.getAdapter().notifyDataSetChanged();

                        updateCarPrice();

                        // Select-all turns on only when no row is left at 0; with rows 1, 1, 0 the
                        // scan returns at the third row and the icon stays closed.
                        int size = mDataList.size();
                        for (int i=0; i<size; i++){
                            if (mDataList.get(i).isChoose == 0){
                                return;
                            }
                        }
                        isChooseAll = 1;
                        imgChooseAll.setImageResource(R.mipmap.btn_c_open);
                    }else if (mDataList.get(position).isChoose == 1){
                        mDataList.get(position).isChoose = 0;
                        mRecyclerView.getAdapter().notifyDataSetChanged();

                        updateCarPrice();

                        // Clearing any single row always turns select-all off.
                        isChooseAll = 0;
                        imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                    }
                }
            });
        }
    }

    /**
     * Sums price times quantity over selected items; prices are decimal text such as "9.9".
     * Example: "30" x2 plus "15" x1 gives 75, shown as "合计:￥75.00".
     */
    private void updateCarPrice(){
        double price = 0;
        int size = mDataList.size();
        for (int i=0; i<size; i++){
            CarListEntity.NodesBean.ManifestBean entity = mDataList.get(i);
            if (entity.isChoose == 1) {
                // A price that isn't numeric text makes parseDouble throw, so every selected row
                // needs a parsable price.
                price += Double.parseDouble(entity.price) * entity.quantity;
            }
        }
        // The pattern always gives two decimals and a leading zero, so 0.5 is shown as 0.50.
        DecimalFormat df = new DecimalFormat("0.00");
        tvPriceAll.setText("合计:￥" + df.format(price));
    }

    private void delPresentInCar(final int present_in_car_id) {
        UserApi.delPresentInCar(myApp.getToken(), present_in_car_id, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    // Removes only the first row whose id matches, then redraws and re-totals; the
                    // select-all flag is left unchanged.
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).id == present_in_car_id) {
                            mDataList.remove(i);
                            break;
                        }
                    }
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                    updateCarPrice();
                } else {
                    entity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * position and quantity are final because the callback uses them after the reply arrives.
     */
    private void updateNum(final int position, int present_in_car_id, final int quantity) {
        UserApi.updateNum(myApp.getToken(), present_in_car_id, quantity, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    // The row is found by the position captured when the request was sent, and it
                    // gets the quantity that was sent, not a value read from the reply.
                    CarListEntity.NodesBean.ManifestBean coupon = mDataList.get(position);
                    coupon.quantity = quantity;
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                    updateCarPrice();
                } else {
                    entity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_choose_all:
                // Flips the flag and then copies it onto every row, so all rows end up either
                // selected or cleared.
                if (isChooseAll == 0) {
                    isChooseAll = 1;
                    imgChooseAll.setImageResource(R.mipmap.btn_c_open);
                } else if (isChooseAll == 1) {
                    isChooseAll = 0;
                    imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                }

                int size = mDataList.size();
                for (int i = 0; i < size; i++) {
                    CarListEntity.NodesBean.ManifestBean entity = mDataList.get(i);
                    entity.isChoose = isChooseAll;
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                updateCarPrice();
                break;

            case R.id.tv_give_present:
                String ids = "";
                size = mDataList.size();
                for (int i = 0; i < size; i++) {
                    CarListEntity.NodesBean.ManifestBean entity = mDataList.get(i);

                    // Builds a comma-joined list of the selected ids, so selected rows 3 and 7
                    // give "3,7"; with nothing selected, ids stays empty and is still sent.
                    if (entity.isChoose == 1 && isEmpty(ids)){
                        ids = "" + entity.id;
                    } else if (entity.isChoose == 1){
                        ids = ids +"," +entity.id;
                    }
                }

                getPresentFromCarChoose(ids);
                break;
        }
    }

    private void getPresentFromCarChoose(String ids){
        // The dialog is dismissed at the start of both callbacks, so it closes whether the call
        // succeeds or fails.
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();

        UserApi.getPresentFromCarList(myApp.getToken(), ids, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();

                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    // The selected rows are collected again from mDataList when the reply arrives,
                    // not taken from the ids string.
                    int size = mDataList.size();
                    List<CarListEntity.NodesBean.ManifestBean> mDataPresentInCarChoose = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        CarListEntity.NodesBean.ManifestBean bean = mDataList.get(i);
                        if (bean.isChoose == 1){
                            mDataPresentInCarChoose.add(bean);
                        }
                    }

                    Intent intent = new Intent(CarListActivity.this, PlaceOrderActivity.class);
                    // ArrayList implements Serializable, so the cast picks the Serializable
                    // overload of putExtra; the rows themselves must be serializable for the extra
                    // to be written.
                    intent.putExtra("present_in_car", (Serializable) mDataPresentInCarChoose);
                    startActivity(intent);
                } else {
                    entity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // page moves forward before the request and is stepped back on any failure or empty page,
        // so the next scroll retries the same page number.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getCarList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // The footer is reset before the stale check, so a dropped reply still ends the
                // loading state.
                mRecyclerView.setEndToLoadMore();
                // For example, load-more sends page 2, a refresh then sets page to 1, and this
                // reply sees 1 != 2 and returns.
                if (page != loadPage) {
                    return;
                }

                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Type type = new TypeToken<CarListEntity>() {
                    }.getType();
                    final CarListEntity data = (CarListEntity) parseData(result, type);
                    if (data == null) {
                        page--;
                        showShortImageToast(R.string.data_fail);
                    } else {
                        List<CarListEntity.NodesBean.ManifestBean> been = null;
                        if (data.nodes != null && data.nodes.size() > 0) {
                            been = data.nodes.get(0).manifest;
                        }
                        // An empty page means no more rows: page goes back and the footer shows
                        // its end state.
                        if (been == null || been.size() < 1) {
                            page--;
                            mRecyclerView.setEndNoMore();
                        } else {
                            // The append runs through mHandler.post, and data is final so the
                            // Runnable can read it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDataList.addAll(data.nodes.get(0).manifest);
                                    mRecyclerView.getAdapter().notifyDataSetChanged();

                                    // Appended rows have not passed through the all-selected scan,
                                    // so select-all is cleared and the total is recomputed.
                                    isChooseAll = 0;
                                    imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                                    updateCarPrice();
                                }
                            });
                        }
                    }
                } else {
                    page--;
                    // Code "8" only steps page back; any other code also calls getError.
                    if (!entity.getErrorCode().equals("8")) {
                        entity.getError();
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
        // Always asks for page 1, but page itself is reset only when a reply is accepted, so a
        // failed refresh leaves paging where it was.
        UserApi.getCarList(myApp.getToken(), 1, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // The spinner is stopped first in both callbacks, whatever the reply holds.
                swipeRefreshLayout.setRefreshing(false);

                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Type type = new TypeToken<CarListEntity>() {
                    }.getType();
                    CarListEntity data = (CarListEntity) parseData(result, type);
                    if (data == null) {
                        showShortImageToast(R.string.data_fail);
                    } else {
                        mData = data;
                        page = 1;
                        // Message code 2 marks a refresh reply, where loadData sends 1.
                        mHandler.sendEmptyMessage(2);
                    }
                } else if (entity.getErrorCode().equals("8")) {
                    // As in loadData, code "8" becomes an empty cart, and paging restarts at page
                    // 1.
                    mData = new CarListEntity();
                    mDataList = new ArrayList<>();
                    page = 1;
                    mHandler.sendEmptyMessage(2);
                } else {
                    entity.getError();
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
