/*
 * Shows a two-column grid of presents for the id passed in the launching intent, with a price
 * filter panel, pull-to-refresh, paged load-more and a back-to-top button. Every request goes
 * through UserApi.getPresentList with the shared fields id, priceStart, priceEnd, page and
 * pageSize, so a search changes what later refreshes and load-mores fetch. Initial load, search
 * and refresh replace mData and post message 1, 2 or -1 to the inherited mHandler. setData builds
 * the adapters around mData. Load-more appends to that same list and notifies the adapter.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.aldalia.songli.adapter.PresentListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.PresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.utils.ScreenUtils;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for the search and go-to-top clicks, the swipe refresh and
 * the footer load-more, so each registration below passes this.
 */
public class PresentListActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private String TAG = "PresentListActivity";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    /**
     * Holds the list that is shown. Initial load, search and refresh replace it, and load-more
     * appends to it. setData hands this same object to the adapter, so the addAll in onLoadMore is
     * what the grid draws after notifyDataSetChanged.
     */
    private List<PresentListEntity.NodesBean> mData;
    private PresentListAdapter mAdapter;
    /**
     * page is the 1-based page number sent to the server, and each request asks for up to 100
     * items. Load-more bumps page before its request and rolls it back on any failure, so the next
     * scroll retries the same page.
     */
    private int page = 1, pageSize = 100;
    private WrapAdapter<PresentListAdapter> mWrapAdapter;
    private RelativeLayout mEmptyView;
    private LinearLayout mLayoutChoose;
    private EditText etPriceStart;
    private EditText etPriceEnd;
    private TextView tvSearch;
    private ImageView imgGoToTop;
    private String id;

    /**
     * Price bounds sent with every request, starting at "0" and "0". They change only after a
     * valid search, and refresh and load-more reuse them, so the filter stays in force until the
     * next search.
     */
    private String priceStart = "0", priceEnd = "0";

    /**
     * Tracks whether the filter panel is shown. It starts false, so the first tap on the right
     * title text shows the panel and the next tap hides it.
     */
    private boolean isChoose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before loadData because every request sends this id.
        id = getIntent().getStringExtra("id");

        loadData();
    }

    @Override
    public void initHeaderView() {
        String titleName = getIntent().getStringExtra("name");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText(titleName);
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("筛选");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assert mLayoutChoose != null;

                isChoose = !isChoose;
                if (isChoose) {
                    mLayoutChoose.setVisibility(View.VISIBLE);
                } else {
                    mLayoutChoose.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.present_list_activity);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);

        mLayoutChoose = (LinearLayout) findViewById(R.id.layout_choose);
        etPriceStart = (EditText) findViewById(R.id.et_start);
        etPriceEnd = (EditText) findViewById(R.id.et_end);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        assert tvSearch != null;
        tvSearch.setOnClickListener(this);
        imgGoToTop = (ImageView) findViewById(R.id.img_go_to_top);
        assert imgGoToTop != null;
        imgGoToTop.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        // Initial fetch with the field values, which at this point are page 1 and prices "0" to
        // "0". Any failure posts message -1 and shows a toast.
        UserApi.getPresentList("", priceStart, priceEnd, page, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);
                ResultEntity bean = parseResult(result);
                if (bean == null) {
                    PresentListActivity.this.mHandler.sendEmptyMessage(-1);
                    PresentListActivity.this.showShortImageToast(R.string.data_fail);
                } else {
                    if (bean.isSuccess()) {
                        // The anonymous TypeToken subclass captures the generic type so Gson can
                        // build a PresentListEntity from the same raw result.
                        Type type = new TypeToken<PresentListEntity>() {
                        }.getType();
                        PresentListEntity entity = (PresentListEntity) PresentListActivity.this.parseData(result, type);
                        if (entity == null) {
                            PresentListActivity.this.mHandler.sendEmptyMessage(-1);
                            PresentListActivity.this.showShortToast(R.string.data_fail);
                        } else {
                            mData = entity.nodes;
                            PresentListActivity.this.mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // Error code "8" is handled as a success with no items. The empty list
                        // makes setData show the empty view instead of reporting a failure.
                        if (bean.getErrorCode().equals("8")) {
                            mData = new ArrayList<>();
                            PresentListActivity.this.mHandler.sendEmptyMessage(1);
                        } else {
                            bean.getError();
                            PresentListActivity.this.mHandler.sendEmptyMessage(-1);
                        }
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                PresentListActivity.this.mHandler.sendEmptyMessage(-1);
                PresentListActivity.this.showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {

        // Expects mData to be set before this runs. An empty list swaps the grid for the empty
        // view. Otherwise fresh adapters are built around mData, and the load-more, item click and
        // scroll listeners are attached only once there is something to show.
        if (mData.size() < 1) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter = new PresentListAdapter(this, mData);
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            mRecyclerView.setOnLoadMoreListener(this);
            mAdapter.setOnItemClickListener(new PresentListAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int position) {
                    Intent intent = new Intent(PresentListActivity.this, PresentDetailActivity.class);
                    // The item id is turned into a string by concatenation because the detail
                    // screen reads the "id" extra as a string.
                    intent.putExtra("id", "" + mData.get(position).id);
                    startActivity(intent);
                }
            });
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Shows the go-to-top button once the estimated scroll offset reaches 100dp
                    // converted to pixels, and hides it again above that.
                    if (getScrollYDistance(mRecyclerView) >= ScreenUtils.dp2px(MyApp.getContext(), 100)) {
                        imgGoToTop.setVisibility(View.VISIBLE);
                    } else {
                        imgGoToTop.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Example: start empty and end "30" searches 0 to 30. Start "50" and end "50" is
                // rejected because the start must be strictly below the end.
                String start = etPriceStart.getText().toString();
                String end = etPriceEnd.getText().toString();
                if (isEmpty(start)) {
                    start = "0";
                }
                // An empty upper bound returns without searching. Only a filled
                // upper bound starts a search.
                if (isEmpty(end)) {
                    return;
                } else {
                    if (Integer.parseInt(start) >= Integer.parseInt(end)) {
                        // Returning here leaves priceStart and priceEnd unchanged, so the previous
                        // filter stays active.
                        showShortImageToast("起始价格须小于结束价格");
                        return;
                    }
                }
                // The fields are written only after validation, so refresh and load-more pick up
                // the new range only when the search is valid.
                priceStart = start;
                priceEnd = end;
                startSearch();
                break;
            case R.id.img_go_to_top:
                smoothMoveToPosition(0);
                break;
        }
    }

    private void startSearch() {
        // The progress dialog blocks input until one of the two callbacks dismisses it.
        final MyProgressDialog dialog = new MyProgressDialog(PresentListActivity.this, getResources().getString(R.string.hold_on));
        dialog.show();
        // Resets paging so the next load-more after a search asks for page 2.
        page = 1;
        UserApi.getPresentList("", priceStart, priceEnd, page, pageSize, id,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        dialog.dismiss();
                        Log.i(TAG, result);
                        ResultEntity bean = parseResult(result);
                        if (bean == null) {
                            PresentListActivity.this.showShortImageToast(R.string.data_fail);
                        } else {
                            if (bean.isSuccess()) {
                                Type type = new TypeToken<PresentListEntity>() {
                                }.getType();
                                PresentListEntity entity = (PresentListEntity) PresentListActivity.this.parseData(result, type);
                                if (entity == null) {
                                    PresentListActivity.this.showShortImageToast(R.string.data_fail);
                                } else {
                                    // Unlike loadData, failures here only show a toast and keep
                                    // the current list. Success posts message 2 instead of 1.
                                    mData = entity.nodes;
                                    PresentListActivity.this.mHandler.sendEmptyMessage(2);
                                }
                            } else {
                                if (bean.getErrorCode().equals("8")) {
                                    mData = new ArrayList<>();
                                    PresentListActivity.this.mHandler.sendEmptyMessage(2);
                                } else {
                                    bean.getError();
                                }
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        dialog.dismiss();
                        PresentListActivity.this.showShortImageToast(R.string.load_result_fail);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getPresentList("", priceStart, priceEnd, page, pageSize, id,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        // The footer is reset before the stale check, so a dropped reply still
                        // clears the loading state.
                        mRecyclerView.setEndToLoadMore();
                        if (page != loadPage) {
                            return;
                        }
                        Log.i(TAG, result);
                        ResultEntity bean = parseResult(result);
                        if (bean == null) {
                            // Rolls page back so the failed page is requested again on the next
                            // scroll.
                            page--;
                            PresentListActivity.this.showShortImageToast(R.string.data_fail);
                        } else {
                            if (bean.isSuccess()) {
                                Type type = new TypeToken<PresentListEntity>() {
                                }.getType();
                                final PresentListEntity entity = (PresentListEntity) PresentListActivity.this.parseData(result, type);
                                if (entity == null) {
                                    page--;
                                    PresentListActivity.this.showShortImageToast(R.string.data_fail);
                                } else {
                                    // An empty page means the end was reached. page is rolled back
                                    // and the footer switches to its no-more state.
                                    if (entity.nodes.size() < 1) {
                                        page--;
                                        mRecyclerView.setEndNoMore();
                                    } else {
                                        // Posting to mHandler runs the append and the notify
                                        // together on that handler's thread. The notify goes to
                                        // the wrapping adapter that is set on the RecyclerView.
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
                                // Every error code, "8" included, only rolls page back here. No
                                // toast is shown.
                                page--;
                                if (!bean.getErrorCode().equals("8")) {
                                    bean.getError();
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
                        // Only a reply for the current page rolls it back. A stale failure leaves
                        // the page that the refresh set.
                        page--;
                        PresentListActivity.this.showShortImageToast(R.string.load_result_fail);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the current price filter and only rewinds paging to page 1, once that page
        // arrives.
        UserApi.getPresentList("", priceStart, priceEnd, 1, pageSize, id,
                new RequestListener() {
                    @Override
                    public void requestSuccess(String result) {
                        // Stops the spinner first, so it ends whatever the outcome.
                        swipeRefreshLayout.setRefreshing(false);
                        Log.i(TAG, result);
                        ResultEntity bean = parseResult(result);
                        if (bean == null) {
                            PresentListActivity.this.showShortImageToast(R.string.data_fail);
                        } else {
                            if (bean.isSuccess()) {
                                Type type = new TypeToken<PresentListEntity>() {
                                }.getType();
                                PresentListEntity entity = (PresentListEntity) PresentListActivity.this.parseData(result, type);
                                if (entity == null) {
                                    PresentListActivity.this.showShortImageToast(R.string.data_fail);
                                } else {
                                    mData = entity.nodes;
                                    // page returns to 1 only when fresh data is stored. A failed
                                    // refresh keeps the old list and the old paging.
                                    page = 1;
                                    PresentListActivity.this.mHandler.sendEmptyMessage(2);
                                }
                            } else {
                                if (bean.getErrorCode().equals("8")) {
                                    mData = new ArrayList<>();
                                    page = 1;
                                    PresentListActivity.this.mHandler.sendEmptyMessage(2);
                                } else {
                                    bean.getError();
                                }
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        PresentListActivity.this.showShortImageToast(R.string.load_result_fail);
                    }
                });
    }

    //获取触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch down, the keyboard is hidden when the touch lands outside the focused
        // EditText, and then dispatch continues normally. Other actions follow the default
        // Activity order: the window gets the event first, then onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns false for null.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle.
     * Edges count as outside. Example: a 200x40 field at (20, 300) with a touch at (100, 320) is
     * inside, so it returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 获取RecyclerView滑动的距离
     */
    public int getScrollYDistance(RecyclerViewWithFooter mRecyclerView) {
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        // Estimates the offset as the first visible row index times its item height, minus that
        // item's top. Example: position 5 with 2 spans gives row 2. With a height of 300 and a top
        // of -40, that is 600 + 40 = 640 pixels. This assumes every row has the same height.
        return (position / layoutManager.getSpanCount()) * itemHeight - firstVisibleChildView.getTop();
    }

    /**
     * 指定位置跳转
     */
    private void smoothMoveToPosition(int n) {
        // A target at or above the first visible item, or past the last visible one, uses
        // smoothScrollToPosition. A visible target is scrolled by its child's top, where the child
        // index is counted from the first visible item.
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            mRecyclerView.smoothScrollToPosition(n);
        }
    }
}
