/*
 * Searches the present list through UserApi.getPresentList and shows the results in a two-column
 * grid, with pull-to-refresh, paged loading from the list footer and a go-to-top button. The query
 * fields sent with each request are searchString, page, pageSize, priceStart, priceEnd and id, and
 * mData holds the list shown by the adapter. Four paths fetch data: loadData at creation,
 * startSearch from the keyboard search key, onRefresh from the swipe gesture and onLoadMore from
 * the footer. The first three replace mData and signal the base handler, while onLoadMore appends
 * to mData and relies on page being lowered again whenever no page was added.
 */
package com.aldalia.songli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class SearchActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    private String TAG = "SearchActivity";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerViewWithFooter mRecyclerView;
    private ImageView imgGoToTop;
    private RelativeLayout mEmptyView;

    private List<PresentListEntity.NodesBean> mData;
    private PresentListAdapter mAdapter;
    private WrapAdapter<PresentListAdapter> mWrapAdapter;

    /**
     * No method in this class changes id, priceStart or priceEnd, so every request sends the same
     * values for them.
     */
    private String id = "";
    /**
     * 1-based number of the last page requested. onLoadMore raises it before asking and lowers it
     * when no page is added; startSearch and a successful refresh set it back to 1.
     */
    private int page = 1;
    private int pageSize = 100;
    private String priceStart = "0";
    private String priceEnd = "0";
    private String searchString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fetch runs straight from onCreate with an empty searchString, before the user
        // has typed anything.
        loadData();
    }

    @Override
    public void initHeaderView() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.IsShowTitleSearch(true);//显示标题搜索框
        titleBar.IsShowBackImageView(true);//显示返回按钮
        titleBar.setOnLeftClickListener(new View.OnClickListener() { //设置左侧按钮监听
            @Override
            public void onClick(View v) {
                finish();//返回上个页面
            }
        });
        titleBar.IsShowRightTextView(true);//显示右侧文字按钮
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));//设置右侧文字按钮颜色
        titleBar.setRightText("取消");//设置右侧文字按钮的内容
        titleBar.setOnRightClickListener(new View.OnClickListener() { //设置右侧按钮监听
            @Override
            public void onClick(View v) {
            }
        });
        // The keyboard search action hides the keyboard and starts a new search. Input that
        // isEmpty rejects is ignored, but the action is still consumed by returning true. Spaces
        // become %20, so "red cup" is sent as "red%20cup"; other characters go as typed. Any other
        // action returns false and is left to default handling.
        titleBar.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String content = titleBar.etSearch.getText().toString();
                    if (!isEmpty(content)) {
                        searchString = content.replace(" ","%20");
                        startSearch();
                    }
                    return true;
                }
                return false;
            }
        });
        titleBar.imgDelete.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                titleBar.etSearch.setText("");
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.search_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        // Two columns stacked vertically; getScrollYDistance and smoothMoveToPosition cast the
        // layout manager to GridLayoutManager and depend on its span count.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);
        imgGoToTop = (ImageView) findViewById(R.id.img_go_to_top);
        assert imgGoToTop != null;
        imgGoToTop.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Failures send message -1, and a successful parse stores the nodes in mData and sends 1.
        // Error code "8" is handled as a result with no items: mData becomes an empty list and
        // message 1 is still sent, so the empty-view branch of setData applies.
        UserApi.getPresentList(searchString, priceStart, priceEnd, page, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Type type = new TypeToken<PresentListEntity>() {
                    }.getType();
                    final PresentListEntity entity2 = (PresentListEntity)parseData(result,type);
                    if (entity2 == null) {
                        mHandler.sendEmptyMessage(-1);
                        showShortToast(R.string.data_fail);
                    }else{
                        mData = entity2.nodes;
                        mHandler.sendEmptyMessage(1);
                    }
                } else if(entity.getErrorCode().equals("8")){
                    mData = new ArrayList<PresentListEntity.NodesBean>();
                    mHandler.sendEmptyMessage(1);
                }else {
                    String error = entity.getError();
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
        // An empty list hides the grid and shows the empty view. Otherwise a new adapter over
        // mData is wrapped in WrapAdapter, adjustSpanSize is called with the recycler view, and
        // the load-more, item-click and scroll listeners are attached.
        if (mData.size() < 1) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mAdapter = new PresentListAdapter(SearchActivity.this,mData);
            mWrapAdapter = new WrapAdapter<PresentListAdapter>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            mRecyclerView.setOnLoadMoreListener(this);
            //adapter点击事件
            mAdapter.setOnItemClickListener(new PresentListAdapter.OnItemClickListener() {
                @Override
                public void onClickListener(int position) {
                    // position indexes mData directly, and the id is turned into a string for the
                    // detail screen's "id" extra.
                    Intent i = new Intent(SearchActivity.this, PresentDetailActivity.class);
                    i.putExtra("id", "" + mData.get(position).id);
                    startActivity(i);
                }
            });
            //回到顶端按钮的显示与隐藏
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The go-to-top button is shown once the estimated offset reaches 100 dp
                    // converted to pixels, and hidden below that.
                    int scrollYDistance = getScrollYDistance(mRecyclerView);
                    if (scrollYDistance >= ScreenUtils.dp2px(MyApp.getContext(), 100)) {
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
            case R.id.img_go_to_top:
                smoothMoveToPosition(0);
                break;
        }
    }

    /**
     * Resets page to 1 before the request, so the next onLoadMore asks for page 2 and a load-more
     * reply still in flight fails its page check. Success, or error code "8" with an empty list,
     * replaces mData and sends message 2. Any other outcome leaves mData and the grid as they
     * were, though page is already 1.
     */
    private void startSearch(){
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        page = 1;
        UserApi.getPresentList(searchString, priceStart, priceEnd, page, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Type type = new TypeToken<PresentListEntity>() {
                    }.getType();
                    final PresentListEntity entity2 = (PresentListEntity)parseData(result,type);
                    if (entity2 == null) {
                        showShortImageToast(R.string.data_fail);
                    }else{
                        mData = entity2.nodes;
                        mHandler.sendEmptyMessage(2);
                    }
                } else if(entity.getErrorCode().equals("8")){
                    mData = new ArrayList<PresentListEntity.NodesBean>();
                    mHandler.sendEmptyMessage(2);
                }else {
                    String error = entity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    //上拉加载回调方法
    @Override
    public void onLoadMore() {
        // page is raised before the request. Example: with page 1 shown, the footer asks for page
        // 2. A reply with no nodes sets page back to 1 and marks the footer as having no more,
        // while a filled reply keeps page at 2 so the next call asks for page 3.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getPresentList(searchString, priceStart, priceEnd, page, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                // The footer is released before the stale check, so it leaves the loading state
                // even when the reply is dropped.
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    // Each failure branch lowers page again so the same page is requested on the
                    // next scroll.
                    page--;
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Type type = new TypeToken<PresentListEntity>() {
                    }.getType();
                    final PresentListEntity entity2 = (PresentListEntity)parseData(result,type);
                    if (entity2 == null) {
                        page--;
                        showShortImageToast(R.string.data_fail);
                    } else if (entity2.nodes.size() < 1) {
                        page--;
                        mRecyclerView.setEndNoMore();
                    } else {
                        //通过mHandler更新UI
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mData.addAll(entity2.nodes);
                                mRecyclerView.getAdapter().notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    page--;
                    if(entity.getErrorCode().equals("8")){// errorCode 8 下没有更多数据了

                    }else {
                        String error = entity.getError();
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
        // Asks for page 1 directly and writes page only on success, so a failed refresh keeps the
        // current paging. Both callbacks stop the spinner first. Success or error code "8"
        // replaces mData, resets page and sends message 2, the same as startSearch.
        UserApi.getPresentList(searchString, priceStart, priceEnd, 1, pageSize, id, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Type type = new TypeToken<PresentListEntity>() {
                    }.getType();
                    final PresentListEntity entity2 = (PresentListEntity)parseData(result,type);
                    if (entity2 == null) {
                        showShortImageToast(R.string.data_fail);
                    }else{
                        mData = entity2.nodes;
                        page = 1;
                        mHandler.sendEmptyMessage(2);
                    }
                } else if(entity.getErrorCode().equals("8")){
                    mData = new ArrayList<PresentListEntity.NodesBean>();
                    page = 1;
                    mHandler.sendEmptyMessage(2);
                }else {
                    String error = entity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    //键盘处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused text
        // field. Other actions go straight to the window, and onTouchEvent runs only if nothing
        // consumed them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Returns true only for a focused EditText touched outside its window box; edges count as
     * outside, and a null or non-text view gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框本身
                return false;
            } else {
                return true;
            }
        }
        return isHide;
    }

    //获取RecyclerView滚动的距离
    public int getScrollYDistance(RecyclerViewWithFooter mRecyclerView) {
        // Estimates pixels scrolled from the first visible item: its row (position divided by span
        // count) times its height, minus its top, which is zero or negative when the item is
        // partly above the edge. Example: position 6 in 2 columns is row 3; an item 300 px high
        // with top -120 gives 900 + 120 = 1020. The estimate assumes every row is as tall as that
        // item.
        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        return (position / layoutManager.getSpanCount()) * itemHeight - firstVisibleChildView.getTop();
    }

    //RecyclerView移动到当前位置，使指定的项目可见在屏幕上
    private void smoothMoveToPosition(int n) {
        // Where n lies picks the case: at or before the first visible item, or after the last,
        // smoothScrollToPosition is used; inside the visible range the list scrolls by that
        // child's top so it lands at the top edge. Example: with items 4 to 9 visible, n = 6 is
        // child index 2. The go-to-top button passes 0.
        GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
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
