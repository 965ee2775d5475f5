/*
 * Shows the signed-in user's cart of presents, loaded page by page through UserApi with the token
 * from MyApp, and lets the user select items, change quantities, delete items and send the
 * selected items on. The list loads on create, reloads its first page on pull-to-refresh and
 * appends further pages on load-more. All of these share mDataList, whose items carry the isChoose
 * flags and quantities that the total and the send step read, and share the page counter between
 * load-more and refresh. Server replies reach the UI either as mHandler messages (-1, 1, 2) or as
 * Runnables posted to mHandler. Selected items are returned to the caller as a RESULT_OK result
 * before the activity finishes.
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
 * 购物车
 */
public class ChooseInCarActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    private RelativeLayout mEmptyView;
    /**
     * Last parsed cart response; setData takes its list from the manifest of its first node only.
     */
    private CarListEntity mData;
    /**
     * The list the adapter shows, changed in place by selection, quantity updates, deletes and
     * load-more; an item with isChoose 1 counts toward the total and is sent by the give-present
     * button.
     */
    private List<CarListEntity.NodesBean.ManifestBean> mDataList;
    private CarListAdapter mAdapter;
    private MyApp myApp;
    private static String TAG = "CarListActivity";
    /**
     * One-based number of the last page requested; onLoadMore raises it before asking and lowers
     * it again when that page fails or comes back empty, and onRefresh sets it back to 1 only on
     * success.
     */
    private int page = 1;   //页数
    private int pageSize = 10;  //每页数
    private LinearLayout layoutChooseAll;
    private ImageView imgChooseAll;
    private TextView tvPriceAll, tvGivePresent;
    /**
     * 1 when the choose-all icon shows every item selected, 0 otherwise; kept in step with the
     * image set on imgChooseAll.
     */
    private int isChooseAll = 0;

    private WrapAdapter<CarListAdapter> mWrapAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myApp must be set before loadData, because every request reads the token from it.
        myApp = (MyApp) getApplication();
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
        assert tb != null;
        tb.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        tb.setTitleText("购物车");
        tb.IsShowBackImageView(true);
        tb.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // The layout is set here, so every findViewById below depends on it.
        setContentView(R.layout.car_list_activity);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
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
        // Asks for the current page, which is 1 on first load; the outcome is passed on as a
        // handler message, -1 for failure and 1 for data ready.
        UserApi.getCarList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String jsonData) {
                Log.i(TAG, jsonData);
                ResultEntity resultEntity = parseResult(jsonData);
                if (resultEntity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<CarListEntity>() {
                        }.getType();
                        CarListEntity data = (CarListEntity) parseData(jsonData, type);
                        if (data == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = data;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // Error code "8" is not a failure: an empty entity and an empty list are
                        // set, so setData shows the empty view instead of a stale list.
                        if (resultEntity.getErrorCode().equals("8")) {//暂无数据
                            mData = new CarListEntity();
                            mDataList = new ArrayList<>();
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
        // A new adapter is built below, so the choose-all flag, its icon and the total start again
        // from nothing selected.
        isChooseAll = 0;
        imgChooseAll.setImageResource(R.mipmap.btn_c_close);
        tvPriceAll.setText("合计:￥0.00");

        // When mData has no nodes, the previous mDataList is kept; when that is also null, no view
        // changes.
        if (mData != null && mData.nodes != null && mData.nodes.size() > 0) {
            mDataList = mData.nodes.get(0).manifest;
        }
        if (mDataList != null) {
            // An empty cart hides the list and the bottom choose-all bar and shows the empty view.
            if (mDataList.size() < 1) {
                mRecyclerView.setVisibility(View.GONE);
                layoutChooseAll.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                layoutChooseAll.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                mAdapter = new CarListAdapter(this, mDataList, isChooseAll);
                mWrapAdapter = new WrapAdapter<>(mAdapter);
                mWrapAdapter.adjustSpanSize(mRecyclerView);
                mRecyclerView.setAdapter(mWrapAdapter);
                // The load-more listener is set only when the list has at least one item.
                mRecyclerView.setOnLoadMoreListener(this);
                mAdapter.setOnItemClickListener(new CarListAdapter.OnItemClickListener() {

                    @Override
                    public void onClickListener(int position) {
                    }

                    @Override
                    public void onSubListener(int position) {
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        // A decrement at quantity 1 does nothing, so this path never asks for a
                        // quantity below 1; the local quantity changes only after the server
                        // confirms in updateNum.
                        if (entity.quantity > 1) {
                            updateNum(position, entity.id, entity.quantity - 1);
                        }
                    }

                    @Override
                    public void onPlusListener(int position) {
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        updateNum(position, entity.id, entity.quantity + 1);
                    }

                    @Override
                    public void onDelListener(int position) {
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        // The delete is keyed by id rather than position, and the row is removed
                        // only in the success callback.
                        delPresentInCar(entity.id);
                    }

                    @Override
                    public void onChooseListener(int position) {
                        // Selecting an item recomputes the total, then turns choose-all on only if
                        // no item is left unselected; the early return leaves it off. Deselecting
                        // any item always turns choose-all off.
                        if (mDataList.get(position).isChoose == 0) {
                            mDataList.get(position).isChoose = 1;
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                            updateCarPrice();
                            int size = mDataList.size();
                            for (int i = 0; i < size; i++) {
                                if (mDataList.get(i).isChoose == 0) {
                                    return;
                                }
                            }
                            isChooseAll = 1;
                            imgChooseAll.setImageResource(R.mipmap.btn_c_open);
                        } else if (mDataList.get(position).isChoose == 1) {
                            mDataList.get(position).isChoose = 0;
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                            updateCarPrice();
                            isChooseAll = 0;
                            imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                        }
                    }
                });
            }
        }
    }

    //更新购物车价格
    private void updateCarPrice() {
        // Sums unit price times quantity over the selected items only; with nothing selected the
        // result is 0.
        int size = mDataList.size();
        double price = 0;
        for (int i = 0; i < size; i++) {
            CarListEntity.NodesBean.ManifestBean manifestBean = mDataList.get(i);
            if (manifestBean.isChoose == 1) {
                // price is decimal text. For example, price "25" with quantity 3 adds 75, shown
                // as "合计:￥75.00".
                price = price + Double.parseDouble(manifestBean.price) * manifestBean.quantity;
            }
        }
        // Formats to two decimals, so a sum of 12.5 × 2 + 3.333 × 1 = 28.333 is shown as
        // "合计:￥28.33".
        DecimalFormat df = new DecimalFormat("0.00");
        tvPriceAll.setText("合计:￥" + df.format(price));
    }

    //删除购物车中的礼品
    private void delPresentInCar(final int id) {
        // id is final so the callback can find the row to remove; an error reply or a failed
        // request leaves the list as it was.
        UserApi.delPresentInCar(myApp.getToken(), id, new RequestListener() {
            @Override
            public void requestSuccess(String jsonData) {
                Log.i(TAG, jsonData);
                ResultEntity resultEntity = parseResult(jsonData);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        // Removes the item with the deleted id, and only after the server confirms.
                        // The total is recomputed because the removed item may have been selected.
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).id == id) {
                                mDataList.remove(i);
                                break;
                            }
                        }
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        updateCarPrice();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    //更新数量
    private void updateNum(final int position, int id, final int quantity) {
        // position is read again when the reply arrives, and the new quantity is written only on
        // success. The total is recomputed because a selected item's line amount changes with its
        // quantity.
        UserApi.updateNum(myApp.getToken(), id, quantity, new RequestListener() {
            @Override
            public void requestSuccess(String jsonData) {
                Log.i(TAG, jsonData);
                ResultEntity resultEntity = parseResult(jsonData);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        entity.quantity = quantity;
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        updateCarPrice();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_choose_all:
                // Toggles the flag, then copies it to every item, so choose-all either selects or
                // clears the whole list.
                if (isChooseAll == 0) {
                    isChooseAll = 1;
                    imgChooseAll.setImageResource(R.mipmap.btn_c_open);
                } else if (isChooseAll == 1) {
                    isChooseAll = 0;
                    imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                }
                int size = mDataList.size();
                for (int i = 0; i < size; i++) {
                    mDataList.get(i).isChoose = isChooseAll;
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                updateCarPrice();
                break;
            case R.id.tv_give_present:
                String ids = "";
                // size is the variable declared in the img_choose_all case; all case labels share
                // one block scope, so it is only assigned here.
                size = mDataList.size();
                for (int i = 0; i < size; i++) {
                    CarListEntity.NodesBean.ManifestBean mManifestBean = mDataList.get(i);
                    // Builds a comma-separated list of the selected ids: with items 4, 7 and 9
                    // selected, ids is "4,7,9". When nothing is selected, ids stays empty and is
                    // still passed on.
                    if (mManifestBean.isChoose == 1 && isEmpty(ids)) {
                        ids = mManifestBean.id + "";
                    } else if (mManifestBean.isChoose == 1) {
                        ids = ids + "," + mManifestBean.id;
                    }
                }
                getPresentFromCarList(ids);
                break;
        }
    }

    private void getPresentFromCarList(String ids) {
        // The dialog blocks the screen while the request runs and is dismissed on both the success
        // and the error callback.
        final MyProgressDialog progressDialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        progressDialog.show();
        UserApi.getPresentFromCarList(myApp.getToken(), ids, new RequestListener() {
            @Override
            public void requestSuccess(String jsonData) {
                progressDialog.dismiss();
                Log.i(TAG, jsonData);
                ResultEntity resultEntity = parseResult(jsonData);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    // On success the selected items are collected again from mDataList and
                    // returned as a Serializable extra under "present_in_car". The cast holds
                    // because the collected list is an ArrayList. The activity then finishes with
                    // RESULT_OK; a non-success reply leaves it open.
                    if (resultEntity.isSuccess()) {
                        int size = mDataList.size();
                        List<CarListEntity.NodesBean.ManifestBean> mDataPresentInCarChoose = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            CarListEntity.NodesBean.ManifestBean mPresentInCarEntity = mDataList.get(i);
                            if (mPresentInCarEntity.isChoose == 1) {
                                mDataPresentInCarChoose.add(mPresentInCarEntity);
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("present_in_car", (Serializable) mDataPresentInCarChoose);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }


    @Override
    public void onLoadMore() {
        // page is raised before the request, so a failed or empty reply must lower it again and
        // the next load-more asks for the same page.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getCarList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String jsonData) {
                // The footer is reset before the staleness check, so a dropped reply still ends
                // the loading state.
                mRecyclerView.setEndToLoadMore();
                // For example, if a load-more for page 3 is in flight when onRefresh succeeds and
                // sets page to 1, the reply sees 1 != 3 and is ignored.
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, jsonData);
                ResultEntity resultEntity = parseResult(jsonData);
                if (resultEntity == null) {
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<CarListEntity>() {
                        }.getType();
                        final CarListEntity data = (CarListEntity) parseData(jsonData, type);
                        if (data == null) {
                            page--;
                            showShortImageToast(R.string.data_fail);
                        } else {
                            List<CarListEntity.NodesBean.ManifestBean> manifestBeen = null;
                            if (data.nodes != null && data.nodes.size() > 0) {
                                manifestBeen = data.nodes.get(0).manifest;
                            }
                            // An empty page means the end of the list: page goes back to the last
                            // page that held data and the footer shows no more.
                            if (manifestBeen == null || manifestBeen.size() < 1) {
                                page--;
                                mRecyclerView.setEndNoMore();
                            } else {
                                // New items are appended through mHandler, the choose-all
                                // indicator is reset and the shown total recomputed afterwards.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDataList.addAll(data.nodes.get(0).manifest);
                                        mRecyclerView.getAdapter().notifyDataSetChanged();
                                        isChooseAll = 0;
                                        imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                                        updateCarPrice();
                                    }
                                });
                            }
                        }
                    } else {
                        // Any non-success reply, including code "8", rolls page back so the same
                        // page can be requested again.
                        page--;
                        if (resultEntity.getErrorCode().equals("8")) {//暂无数据

                        } else {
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
        // Always asks for page 1 but changes page only on success, so a failed refresh keeps the
        // current list and paging position.
        UserApi.getCarList(myApp.getToken(), 1, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String jsonData) {
                // The spinner is stopped on every reply path, both here and in requestError.
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, jsonData);
                ResultEntity resultEntity = parseResult(jsonData);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        Type type = new TypeToken<CarListEntity>() {
                        }.getType();
                        CarListEntity data = (CarListEntity) parseData(jsonData, type);
                        if (data == null) {
                            showShortImageToast(R.string.data_fail);
                        } else {
                            // Setting page to 1 here also makes any load-more reply still in
                            // flight for a later page stale. Message 2 signals that refreshed data
                            // is ready.
                            mData = data;
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        // As in loadData, code "8" means an empty cart: the list is emptied and
                        // page reset instead of an error being reported.
                        if (resultEntity.getErrorCode().equals("8")) {//暂无数据
                            mData = new CarListEntity();
                            mDataList = new ArrayList<>();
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
