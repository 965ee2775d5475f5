/*
 * Shows the user's presents from UserApi.getMyPresent in a paged list with swipe-to-refresh and
 * load-more, and lets the user pick entries into PlaceOrderActivity.mDataPresentInPresentChoose, a
 * list reached through that class so picks outlive this screen. onCreate starts loadData, whose
 * callback stores the first page in mData and signals mHandler; setData then marks already-picked
 * nodes and builds the adapter. onLoadMore appends later pages to the same mData and rolls page
 * back on every failure, while onRefresh replaces mData with page 1 and resets page. All three
 * callbacks share the page and mData fields, so mData must hold a list before setData or an append
 * runs.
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

public class ChooseInPresentActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private String TAG = "ChooseInPresentActivity";




    private MyApp myApp;


    private RecyclerViewWithFooter mRecyclerView;
    private ChooseInPresentAdapter mAdapter;
    private WrapAdapter<ChooseInPresentAdapter> mWrapAdapter;
    /**
     * Rows shown in the list; setData hands this very list to the adapter, so the addAll in
     * onLoadMore reaches the adapter, whereas onRefresh assigns a new list object.
     */
    private List<MyPresentListEntity.NodesBean> mData;
    private RelativeLayout mEmptyView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Number of the last page merged into mData; starts at 1 because loadData fetches the first
     * page, and onLoadMore advances it before each request.
     */
    private int page = 1;
    /**
     * Rows asked for per request, the same for the first load, each load-more and each refresh.
     */
    private int pageSize =10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so each request can read the token through getToken.
        myApp = (MyApp)getApplication();
        // Fetches page 1 at startup; setData calls mData.size(), so it depends on this callback
        // having set mData first.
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
                // parseResult yields null when the reply cannot be read; that case and every other
                // failure below send -1 to mHandler, while a usable list sends 1.
                ResultEntity result = parseResult(json);
                if(result == null){
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                //返回数据正确
                }else if(result.isSuccess()){
                    Type type = new TypeToken<MyPresentListEntity>() {}.getType();

                    // The same body is parsed again, now as the full list entity, once the result
                    // envelope reports success.
                    MyPresentListEntity entity = (MyPresentListEntity) parseData(json,type);

                    if(entity==null){
                        mHandler.sendEmptyMessage(-1);
                        showShortToast(R.string.data_fail);
                    }else{
                        mData = entity.nodes;

                        mHandler.sendEmptyMessage(1);

                    }

                }else if(result.getErrorCode().equals("8")){
                    // Error code "8" is treated as an empty result, not a failure: mData becomes
                    // an empty list, so setData shows the empty view instead of an error toast.
                    mData = new ArrayList<>();
                    mHandler.sendEmptyMessage(1);

                }else{
                    result.getError();
                    mHandler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // A network failure also sends -1, so every outcome of the first load ends in
                // either message 1 or -1.
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {

        // Marks each fetched node already in the shared selection, matching by id, so reopening
        // the screen shows earlier picks as chosen. Example: with selection ids {7} and mData ids
        // {5, 7}, only the id-7 node gets isChoose 1; the nested loop makes size1 × size2
        // comparisons.
        int size1 = mData.size();
        int size2 = PlaceOrderActivity.mDataPresentInPresentChoose.size();
        for(int i = 0;i<size1;i++){
            MyPresentListEntity.NodesBean nodesBean = mData.get(i);
            for(int j = 0;j<size2;j++){
                MyPresentListEntity.NodesBean nodesBean1 = PlaceOrderActivity.mDataPresentInPresentChoose.get(j);
                if(nodesBean.id==nodesBean1.id){
                    nodesBean.isChoose =1;
                }
            }
        }


        // With no rows the recycler is hidden and the empty view shown; no adapter or load-more
        // listener is attached in this case, so load-more cannot start from an empty screen.
        if(mData.size()<1){
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // Each call builds a new adapter around mData and wraps it in WrapAdapter, which is
            // what the recycler actually holds.
            mAdapter = new ChooseInPresentAdapter(this,mData);
            mWrapAdapter = new WrapAdapter<>(mAdapter);
            mWrapAdapter.adjustSpanSize(mRecyclerView);
            mRecyclerView.setAdapter(mWrapAdapter);
            mRecyclerView.setOnLoadMoreListener(this);
            mAdapter.setOnItemClickListener(new ChooseInPresentAdapter.OnItemClickListener(){
                @Override
                public void onClickListener(int position) {
                    final MyPresentListEntity.NodesBean entity = mData.get(position);
                    // A node with no manifest entries has no product to open, so the tap is
                    // ignored; otherwise the first entry's productID goes out as the "id" extra.
                    if(entity.manifest.isEmpty()){
                        return;
                    }
                    Intent intent = new Intent(ChooseInPresentActivity.this,PresentDetailActivity.class);
                    intent.putExtra("id",entity.manifest.get(0).productID);
                    startActivity(intent);

                }

                @Override
                public void onChooseListener(int position) {

                    final MyPresentListEntity.NodesBean entity = mData.get(position);
                    //设置状态码isChoose为1
                    entity.isChoose = 1;
                    // The flag is set before the duplicate check, so a node already in the
                    // selection still shows as chosen; the redraw goes through the wrapper adapter
                    // the recycler holds.
                    mRecyclerView.getAdapter().notifyDataSetChanged();

                    List<MyPresentListEntity.NodesBean> nodesBeanList = PlaceOrderActivity.mDataPresentInPresentChoose;
                    int size = nodesBeanList.size();
                    // A linear scan by id keeps the shared selection free of duplicates: choosing
                    // id 7 twice adds it once. Choosing never removes an entry, so there is no way
                    // to unpick here.
                    for(int i = 0;i<size;i++){
                        MyPresentListEntity.NodesBean node = nodesBeanList.get(i);
                        if(node.id==entity.id){
                            //如果数据已经在选中的列表里，不做操作
                            return;
                        }
                    }
                    // The node object from mData itself is added, so the selection and the list
                    // share it.
                    PlaceOrderActivity.mDataPresentInPresentChoose.add(entity);

                }
            });
        }
    }


    @Override
    public void onClick(View v) {

    }



    @Override
    public void onLoadMore() {
        // page is advanced before the request so the snapshot below records which page this call
        // asks for; each failure path undoes it with page--.
        page++;
        // A reply that comes after a refresh has reset page belongs to the old list and is dropped.
        final int loadPage = page;
        UserApi.getMyPresent(myApp.getToken(),page,pageSize,new RequestListener(){
            @Override
            public void requestSuccess(String json) {
                // Runs before the stale check, so the footer leaves its loading state even for a
                // reply that is then dropped.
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
                        // An empty page marks the end: page goes back to the last page that had
                        // rows and the footer switches to no-more. Example: page 3 comes back
                        // empty, page returns to 2, and a later load-more asks for 3 again.
                        if(entity.nodes.size()<1){

                            page--;
                            mRecyclerView.setEndNoMore();
                        }else {
                            // The append and redraw are posted to mHandler rather than done inline
                            // in the callback.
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
                    // Any other error code, "8" included, undoes the page advance; getError is
                    // called only for codes other than "8".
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
                // Example: page was 2 before onLoadMore and 3 during it; a failed request returns
                // it to 2, so the next try fetches page 3 again.
                page--;
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh always asks for page 1 whatever page holds, and resets page to 1 only on
        // success; on failure the current list and page are left as they were.
        UserApi.getMyPresent(myApp.getToken(),1,pageSize,new RequestListener(){
            @Override
            public void requestSuccess(String json) {
                // The spinner is stopped first so every successful reply ends the refresh gesture,
                // whatever its content.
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

                        // mData is replaced by a new list and message 2 is sent, not the 1 that
                        // loadData sends.
                        mData = entity.nodes;
                        page = 1;

                        mHandler.sendEmptyMessage(2);

                    }

                }else{

                    // As in loadData, code "8" becomes an empty list, so a refresh can leave the
                    // screen with no rows.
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
