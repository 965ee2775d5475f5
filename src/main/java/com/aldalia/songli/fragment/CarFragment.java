/*
 * Shows a paged list of items from UserApi.getCarList, where each row can be selected, have its
 * quantity changed or be deleted, and keeps a running total of the price times quantity of the
 * selected rows. Replies are parsed into mData, and the rows to show are taken from the first
 * node's manifest into mDataList. Every click and server callback then edits mDataList, calls
 * notifyDataSetChanged and recomputes the total. The page field is shared by loadData, onLoadMore
 * and onRefresh. Selected ids are sent to the server as one comma-separated string, and on success
 * the selected rows are passed to PlaceOrderActivity.
 */
package com.aldalia.songli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.baserecyclerview.OnLoadMoreListener;
import com.ll.libraryll.baserecyclerview.RecyclerViewWithFooter;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.activity.PlaceOrderActivity;
import com.aldalia.songli.adapter.CarListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseFragment;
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
 * Acts as the view's click handler, the swipe-to-refresh listener and the footer's load-more
 * listener, all registered on views looked up in initView.
 */
public class CarFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private String TAG = "CarFragment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    private RelativeLayout mEmptyView;
    private CarListAdapter mAdapter;
    private WrapAdapter<CarListAdapter> mWrapAdapter;
    /**
     * Holds the last accepted list response; setData reads only nodes.get(0).manifest from it.
     */
    private CarListEntity mData;
    /**
     * Holds the rows on screen, or null before any reply has been accepted; the row handlers below
     * index into it by adapter position, so it must not be replaced without rebinding the adapter.
     */
    private List<CarListEntity.NodesBean.ManifestBean> mDataList;

    /**
     * One-based number of the last page requested; onLoadMore raises it before requesting and
     * lowers it again on each failed or empty reply, so the next scroll retries the same page.
     */
    private int page = 1;
    private int pageSize = 10;

    private LinearLayout layoutChooseAll;
    private ImageView imgChooseAll;
    private TextView tvPriceAll, tvGivePresent;

    /** 是否全选 0否 1是 */
    private int isChooseAll = 0;

    private MyApp myApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mViewRoot = inflater.inflate(R.layout.fragment_content_car, null);

        // The application object supplies the token for every request, so it must be set before
        // loadData runs on the next line.
        myApp = (MyApp) getActivity().getApplication();

        loadData();

        return mViewRoot;
    }

    @Override
    public void initHeaderView() {

    }

    @Override
    public void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) mViewRoot.findViewById(R.id.swipe_refresh_layout);

        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerViewWithFooter) mViewRoot.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mEmptyView = (RelativeLayout) mViewRoot.findViewById(R.id.empty_view);
        layoutChooseAll = (LinearLayout) mViewRoot.findViewById(R.id.layout_choose_all);
        imgChooseAll = (ImageView) mViewRoot.findViewById(R.id.img_choose_all);
        tvPriceAll = (TextView) mViewRoot.findViewById(R.id.tv_price_all);
        tvGivePresent = (TextView) mViewRoot.findViewById(R.id.tv_give_present);

        assert imgChooseAll != null;
        imgChooseAll.setOnClickListener(this);
        assert tvGivePresent != null;
        tvGivePresent.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The first call uses page 1 and pageSize 10; the reply arrives asynchronously and results
        // are handed on through mHandler messages.
        UserApi.getCarList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                // A reply that cannot be parsed at all sends message -1 and shows a failure toast.
                ResultEntity result = parseResult(json);
                if (result == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        // The anonymous TypeToken subclass keeps the generic type at runtime so
                        // Gson can build a CarListEntity.
                        Type type = new TypeToken<CarListEntity>(){}.getType();
                        CarListEntity entity = (CarListEntity) parseData(json, type);
                        if (entity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        }else {
                            mData = entity;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // Error code "8" is handled like an empty result rather than a failure:
                        // mDataList becomes an empty list, which setData turns into the empty
                        // view.
                        if (result.getErrorCode().equals("8")) {
                            mData = new CarListEntity();
                            mDataList = new ArrayList<>();
                            mHandler.sendEmptyMessage(1);
                        }else {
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

        // Select-all and the total are reset before rebinding, so the footer starts at "合计:￥0.00"
        // and unselected for every new data set.
        isChooseAll = 0;
        imgChooseAll.setImageResource(R.mipmap.btn_c_close);
        tvPriceAll.setText("合计:￥0.00");
        if (mData != null) {
            // If nodes is null or empty, mDataList is not reassigned and keeps its earlier value,
            // e.g. the empty list set for code "8".
            if (mData.nodes != null && mData.nodes.size() > 0) {
                mDataList = mData.nodes.get(0).manifest;
            }
        }

        // With mDataList still null, no visibility is changed and no adapter is set.
        if (mDataList != null) {

            if (mDataList.size() < 1) {
                mRecyclerView.setVisibility(View.GONE);
                layoutChooseAll.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);

            }else {
                mRecyclerView.setVisibility(View.VISIBLE);
                layoutChooseAll.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);

                // A new adapter and wrapper are built on each call and the load-more listener is
                // attached again, so rows from earlier pages are dropped from view after setData.
                mAdapter = new CarListAdapter(getActivity(), mDataList, isChooseAll);
                mWrapAdapter = new WrapAdapter<>(mAdapter);
                mWrapAdapter.adjustSpanSize(mRecyclerView);

                mRecyclerView.setAdapter(mWrapAdapter);

                mRecyclerView.setOnLoadMoreListener(this);

                mAdapter.setOnItemClickListener(new CarListAdapter.OnItemClickListener() {
                    @Override
                    public void onClickListener(int position) {

                    }

                    @Override
                    public void onSubListener(int position) {
                        // Decrementing is ignored at quantity 1, so this path never sends a
                        // quantity below 1; removing a row goes through onDelListener.
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        if (entity.quantity > 1) {
                            // The shown quantity only changes after the server accepts the new
                            // value in updateNum.
                            updateNum(position, entity.id, entity.quantity - 1);
                        }
                    }

                    @Override
                    public void onPlusListener(int position) {
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        // No upper bound is checked here; any limit is left to the server.
                        updateNum(position, entity.id, entity.quantity + 1);
                    }

                    @Override
                    public void onDelListener(int position) {
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        // The delete request is keyed by the row's id rather than its position.
                        delPresentInCar(entity.id);
                    }

                    @Override
                    public void onChooseListener(int position) {
                        // isChoose uses 0 for unselected and 1 for selected; any other value
                        // matches neither branch and leaves the row unchanged.
                        if (mDataList.get(position).isChoose == 0) { // 未选
                            mDataList.get(position).isChoose = 1; // 选中
                            mRecyclerView.getAdapter().notifyDataSetChanged();

                            updateCarPrice();

                            // After a row is selected, select-all turns on only when no row is
                            // left at 0. For example, with three rows of which two are selected,
                            // selecting the third sets isChooseAll to 1.
                            int size = mDataList.size();
                            for (int i = 0; i < size; i++) {
                                if (mDataList.get(i).isChoose == 0) { // 有一个未选 则不能全选
                                    return;
                                }
                            }
                            // 全部选中 变成全选
                            isChooseAll = 1;
                            imgChooseAll.setImageResource(R.mipmap.btn_c_open);
                        } else if (mDataList.get(position).isChoose == 1) { // 选中
                            mDataList.get(position).isChoose = 0;
                            mRecyclerView.getAdapter().notifyDataSetChanged();

                            updateCarPrice();

                            // Unselecting any single row always clears select-all, without
                            // scanning the others.
                            isChooseAll = 0;
                            imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                        }

                    }
                });
            }
        }

    }

    /**
     * Recomputes the total from scratch over mDataList on every call rather than adjusting it. A
     * price that is not decimal text makes Double.parseDouble throw NumberFormatException out of
     * this method.
     */
    private void updateCarPrice() {
        double price = 0;
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            CarListEntity.NodesBean.ManifestBean bean = mDataList.get(i);
            if (bean.isChoose == 1) { // 选中计算
                // price is decimal text. Only rows with isChoose == 1 count. Example: price "12"
                // with quantity 3 adds 36, shown as "合计:￥36.00".
                price = price + (Double.parseDouble(bean.price) * bean.quantity);
            }
        }

        // The pattern "0.00" always gives two decimals with the default HALF_EVEN rounding, e.g.
        // 36 becomes "36.00" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        tvPriceAll.setText("合计:￥" + df.format(price));
    }

    /**
     * The row with this id is removed once the server confirms.
     */
    private void delPresentInCar(final int id) {
        // The local row is changed only in the success branch, so a failed request leaves the list
        // as it was.
        UserApi.delPresentInCar(myApp.getToken(), id, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        // The loop stops at the first row with a matching id; if none matches,
                        // nothing is removed, but the list is still redrawn and the total
                        // recomputed.
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).id == id) {
                                mDataList.remove(i);
                                break;
                            }
                        }
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        updateCarPrice();
                    } else {
                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Sends the absolute new quantity, not a step. On success the row at the captured position
     * takes that value and the total is recomputed, e.g. quantity 2 to 3 at price "5" adds 5 to
     * the total if the row is selected.
     */
    private void updateNum(final int position, int id, final int quantity) {
        UserApi.updateNum(myApp.getToken(), id, quantity, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        CarListEntity.NodesBean.ManifestBean entity = mDataList.get(position);
                        entity.quantity = quantity;
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        updateCarPrice();
                    } else {
                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_choose_all:
                // The header toggles first and its new value is then copied into every row, so all
                // rows follow the header.
                if (isChooseAll == 0) { // 全选
                    isChooseAll = 1;
                    imgChooseAll.setImageResource(R.mipmap.btn_c_open);
                }else if (isChooseAll == 1) { // 全不选
                    isChooseAll = 0;
                    imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                }

                // onClick uses mDataList without a null check, so it expects a list to have been
                // loaded.
                int size = mDataList.size();
                for (int i = 0; i < size; i++) {
                    mDataList.get(i).isChoose = isChooseAll;
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();

                updateCarPrice();

                break;
            case R.id.tv_give_present:
                // Builds the ids of the selected rows in list order: the first selected id starts
                // the string and later ones follow a comma, e.g. selected ids 4 and 7 give "4,7".
                String ids = "";
                int size2 = mDataList.size();
                for (int i = 0; i < size2; i++) {
                    CarListEntity.NodesBean.ManifestBean bean = mDataList.get(i);
                    if (bean.isChoose == 1 && isEmpty(ids)) {
                        ids = "" + bean.id;
                    }else if (bean.isChoose == 1) {
                        ids = ids + "," + bean.id;
                    }
                }
                // With nothing selected, only a toast is shown and no request is made.
                if (isEmpty(ids)) {
                    showShortImageToast("请选择您要购买的商品.");
                }else {
                    getPresentFromCarList(ids);
                }

                break;
            default:
        }
    }

    private void getPresentFromCarList(String ids) {
        // The progress dialog is shown before the request and dismissed as the first step of both
        // callbacks.
        final MyProgressDialog dialog = new MyProgressDialog(getActivity(), getResources().getString(R.string.hold_on));
        dialog.show();

        UserApi.getPresentFromCarList(myApp.getToken(), ids, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                dialog.dismiss();
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        // The selected rows are gathered again from mDataList when the reply
                        // arrives, so they match the selection at that moment.
                        int size = mDataList.size();
                        List<CarListEntity.NodesBean.ManifestBean> mDataPresentInCarChoose = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            CarListEntity.NodesBean.ManifestBean bean = mDataList.get(i);
                            if (bean.isChoose == 1) { // 选中
                                mDataPresentInCarChoose.add(bean);
                            }
                        }
                        Intent intent = new Intent(getActivity(), PlaceOrderActivity.class);
                        // ArrayList is Serializable, which is what the cast and putExtra rely on;
                        // the receiving activity reads it under the key "present_in_car".
                        intent.putExtra("present_in_car", (Serializable) mDataPresentInCarChoose);
                        startActivity(intent);
                    } else {
                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are only logged; no reload happens when the fragment becomes visible.
        if(isVisibleToUser){
            //相当于Fragment的onResume
            Log.i(TAG, "setUserVisibleHint onResume");
        }else{
            //相当于Fragment的onPause
            Log.i(TAG, "setUserVisibleHint onPause");
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before sending, so the request below asks for the next page.
        page += 1;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;

        UserApi.getCarList(myApp.getToken(), page, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                // The footer leaves its loading state before the stale check, so even a dropped
                // reply stops the footer's loading state.
                mRecyclerView.setEndToLoadMore();
                // For example, load-more sends page 2, then a refresh sets page back to 1, so this
                // reply sees page 1 not equal to 2 and returns.
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    // Each failed branch lowers page by one, so the next scroll asks for the same
                    // page again.
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type type = new TypeToken<CarListEntity>(){}.getType();
                        final CarListEntity entity = (CarListEntity) parseData(json, type);
                        if (entity == null) {
                            page--;
                            showShortImageToast(R.string.data_fail);
                        } else {

                            List<CarListEntity.NodesBean.ManifestBean> manifestBeen = null;
                            if (entity.nodes != null && entity.nodes.size() > 0) {
                                manifestBeen = entity.nodes.get(0).manifest;
                            }
                            // An empty or missing manifest means there are no further pages: page
                            // is rolled back and the footer shows its end state.
                            if (manifestBeen == null || manifestBeen.size() < 1) {
                                page--;
                                mRecyclerView.setEndNoMore();
                            }else {
                                // Appending the rows, redrawing and resetting select-all run
                                // together in one task posted to mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDataList.addAll(entity.nodes.get(0).manifest);
                                        mRecyclerView.getAdapter().notifyDataSetChanged();

                                        // After rows are appended, the select-all state is reset
                                        // and the shown total is recomputed.
                                        isChooseAll = 0;
                                        imgChooseAll.setImageResource(R.mipmap.btn_c_close);
                                        updateCarPrice();

                                    }
                                });
                            }
                        }
                    } else {
                        // Any non-success code rolls page back; code "8" does so without calling
                        // getError.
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
                // A network error also lowers page by one, but only when no refresh has reset it
                // meanwhile.
                page--;
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh that comes back with data or code "8" restarts from page 1, so a later
        // load-more continues from page 2.
        UserApi.getCarList(myApp.getToken(), 1, pageSize, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                // The spinner is stopped before the reply is checked, so it stops on every
                // outcome.
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type type = new TypeToken<CarListEntity>(){}.getType();
                        CarListEntity entity = (CarListEntity) parseData(json, type);
                        if (entity == null) {
                            showShortImageToast(R.string.data_fail);
                        }else {
                            mData = entity;
                            // page is reset only when the reply is accepted; on a parse failure or
                            // another error code, page and the shown list keep their values.
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        if (result.getErrorCode().equals("8")) {
                            mData = new CarListEntity();
                            // Code "8" empties the list here as in loadData, so the view switches
                            // to the empty state.
                            mDataList = new ArrayList<>();
                            page = 1;
                            mHandler.sendEmptyMessage(2);
                        }else {
                            result.getError();
                        }
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // A failed refresh only stops the spinner and shows a toast; data and page are
                // left as they were.
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }
}
