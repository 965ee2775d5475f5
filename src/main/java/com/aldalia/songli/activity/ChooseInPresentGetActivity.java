/*
 * Lists the user's presents from UserApi.getMyPresent with paging, swipe-to-refresh and load-more,
 * and lets the user pick entries into GetPresentActivity.mDataChooseInPresent, a list reached
 * through that class so picks stay after this screen closes. onCreate calls loadData; its callback
 * fills mData with page 1 and signals mHandler, and setData flags nodes already picked and
 * attaches the adapter. onLoadMore appends further pages to mData and steps page back on any
 * failure, and onRefresh swaps in a fresh page 1 and resets page. The callbacks share page and
 * mData, so mData has to be set before setData or an append runs.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.aldalia.songli.adapter.ChooseInPresentAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyPresentListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChooseInPresentGetActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private String TAG = "ChooseInPresentGetActivity";




    private MyApp myApp;


    private RecyclerViewWithFooter mRecyclerView;
    private ChooseInPresentAdapter mAdapter;
    private WrapAdapter<ChooseInPresentAdapter> mWrapAdapter;
    /**
     * Rows displayed; setData passes this list object to the adapter, so onLoadMore's addAll
     * reaches it, while onRefresh swaps in a different list object.
     */
    private List<MyPresentListEntity.NodesBean> mData;
    private RelativeLayout mEmptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Last page merged into mData; 1 matches the first fetch in loadData, and onLoadMore
     * increments it before asking for the next page.
     */
    private int page = 1;
    /**
     * Rows per request, used by the first load, load-more and refresh alike.
     */
    private int pageSize =10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held so every request can supply the token through getToken.
        myApp = (MyApp)getApplication();
        // Requests page 1 on creation; setData reads mData.size(), so it relies on this callback
        // having assigned mData.
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("选择礼物");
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

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerViewWithFooter) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);


        mEmptyView = (RelativeLayout) findViewById(R.id.empty_view);
    }

    @Override
    public void loadData() {

        UserApi.getMyPresent(myApp.getToken(),page,pageSize,new RequestListener(){
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG,json);
                // A null from parseResult means the reply could not be read; it and every later
                // failure send -1 to mHandler, and a usable list sends 1.
                ResultEntity result = parseResult(json);
                if(result == null){
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                //返回数据正确
                }else if(result.isSuccess()){
                    Type type = new TypeToken<MyPresentListEntity>() {}.getType();

                    // The body is parsed a second time as the full list entity after the envelope
                    // has reported success.
                    MyPresentListEntity entity = (MyPresentListEntity) parseData(json,type);

                    if(entity==null){
                        mHandler.sendEmptyMessage(-1);
                        showShortToast(R.string.data_fail);
                    }else{
                        mData = entity.nodes;

                        mHandler.sendEmptyMessage(1);

                    }

                }else if(result.getErrorCode().equals("8")){
                    // Code "8" counts as an empty result rather than an error, so setData later
                    // shows the empty view.
                    mData = new ArrayList<>();
                    mHandler.sendEmptyMessage(1);

                }else{
                    result.getError();
                    mHandler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Network failures send -1 too, so the first load always ends in message 1 or -1.
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {

        // Flags each fetched node whose id is already in the shared selection. Example: selection
        // ids {3}, mData ids {3, 4}; only id 3 gets isChoose 1. Cost is size1 × size2 comparisons.
        int size1 = mData.size();
        int size2 = GetPresentActivity.mDataChooseInPresent.size();
        for(int i = 0;i<size1;i++){
            MyPresentListEntity.NodesBean nodesBean = mData.get(i);
            for(int j = 0;j<size2;j++){
                MyPresentListEntity.NodesBean nodesBean1 = GetPresentActivity.mDataChooseInPresent.get(j);
                if(nodesBean.id==nodesBean1.id){
                    nodesBean.isChoose =1;
                }
            }
        }


        // An empty list shows only the empty view; the adapter and load-more listener are attached
        // only when rows exist.
        if(mData.size()<1){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // A new adapter over mData is built on each call and wrapped in WrapAdapter, which the
            // recycler is given.
            mAdapter = new ChooseInPresentAdapter(this,mData);
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            mRecyclerView.setOnLoadMoreListener(this);
            mAdapter.setOnItemClickListener(new ChooseInPresentAdapter.OnItemClickListener(){
                @Override
                public void onClickListener(int position) {
                    final MyPresentListEntity.NodesBean entity = mData.get(position);
                    // Without a manifest entry there is nothing to open, so the tap does nothing;
                    // otherwise the first entry's productID is sent as "id".
                    if(entity.manifest.isEmpty()){
                        return;
                    }
                    Intent intent = new Intent(ChooseInPresentGetActivity.this,PresentDetailActivity.class);
                    intent.putExtra("id",entity.manifest.get(0).productID);
                    startActivity(intent);

                }

                @Override
                public void onChooseListener(int position) {

                    final MyPresentListEntity.NodesBean entity = mData.get(position);
                    //设置状态码isChoose为1
                    entity.isChoose = 1;
                    // isChoose is set before checking for duplicates, so a node already in the
                    // selection still appears chosen; redraw goes through the adapter the recycler
                    // holds.
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                    List<MyPresentListEntity.NodesBean> nodesBeanList = GetPresentActivity.mDataChooseInPresent;
                    int size = nodesBeanList.size();
                    // Scanning by id prevents duplicates in the shared selection: a second pick of
                    // id 3 changes nothing. There is no path here that removes a pick.
                    for(int i = 0;i<size;i++){
                        MyPresentListEntity.NodesBean node = nodesBeanList.get(i);
                        if(node.id==entity.id){
                            //如果数据已经在选中的列表里，不做操作
                            return;
                        }
                    }
                    // The same node object held in mData is stored, so both lists share it.
                    GetPresentActivity.mDataChooseInPresent.add(entity);

                }
            });
        }
    }


    @Override
    public void onClick(View v) {

    }



    @Override
    public void onLoadMore() {
        // Incrementing first lets the snapshot below record the page this request targets; each
        // failure branch reverses it.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getMyPresent(myApp.getToken(),page,pageSize,new RequestListener(){
            @Override
            public void requestSuccess(String json) {
                // Placed ahead of the stale check so the footer is reset even when the reply is
                // dropped.
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                Log.i(TAG,json);
                ResultEntity result = parseResult(json);
                if(result == null){

                    page--;
                    showShortImageToast(R.string.data_fail);
                    //返回数据正确
                }else if(result.isSuccess()){
                    Type type = new TypeToken<MyPresentListEntity>() {}.getType();

                    final MyPresentListEntity entity = (MyPresentListEntity) parseData(json,type);


                    if(entity==null){

                        page--;
                        showShortImageToast(R.string.data_fail);
                    }else{
                        // No rows means the end of the list: page steps back and the footer shows
                        // no-more. Example: page 4 returns empty, page goes to 3, so the next
                        // load-more asks for 4 again.
                        if(entity.nodes.size()<1){

                            page--;
                            mRecyclerView.setEndNoMore();
                        }else {
                            // Appending and redrawing are posted to mHandler instead of done
                            // inside the callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mData.addAll(entity.nodes);
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            });

                        }
                    }

                }else{
                    // Any non-success code, "8" included, reverts the page advance; getError runs
                    // only for codes other than "8".
                    page--;
                    if(!result.getErrorCode().equals("8")){
                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                mRecyclerView.setEndToLoadMore();
                if (page != loadPage) {
                    return;
                }
                // Example: page 2 becomes 3 for the request; after a failure it is back at 2, so
                // retrying fetches page 3.
                page--;
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Always fetches page 1 regardless of page; page becomes 1 only after a usable reply, so a
        // failed refresh leaves list and page untouched.
        UserApi.getMyPresent(myApp.getToken(),1,pageSize,new RequestListener(){
            @Override
            public void requestSuccess(String json) {
                // Stopping the spinner first ends the gesture for every successful reply, whatever
                // it contains.
                swipeRefreshLayout.setRefreshing(false);
                Log.i(TAG,json);
                ResultEntity result = parseResult(json);
                if(result == null){

                    showShortImageToast(R.string.data_fail);
                    //返回数据正确
                }else if(result.isSuccess()){
                    Type type = new TypeToken<MyPresentListEntity>() {}.getType();

                    final MyPresentListEntity entity = (MyPresentListEntity) parseData(json,type);

                    if(entity==null){
                        showShortImageToast(R.string.data_fail);
                    }else{

                        // mData is replaced with a new list and message 2 is sent, unlike
                        // loadData's 1.
                        mData = entity.nodes;
                        page = 1;

                        mHandler.sendEmptyMessage(2);

                    }

                }else{

                    // Code "8" again yields an empty list, so the refreshed screen can end with no
                    // rows.
                    if(result.getErrorCode().equals("8")){

                        mData = new ArrayList<>();
                        page = 1;
                        mHandler.sendEmptyMessage(2);
                    }else{

                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                swipeRefreshLayout.setRefreshing(false);
                showShortImageToast(R.string.load_result_fail);
            }
        });

    }
}
