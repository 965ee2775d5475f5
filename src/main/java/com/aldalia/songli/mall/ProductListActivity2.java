/*
 * Shows a pull-to-refresh product grid for the category and title given in the launching intent,
 * without a price filter. loadProductList puts page, category and page size on one reused service
 * and calls loadProductList2. Its callbacks forward the result as a Message to mProductHandler,
 * which appends items to mProductListModel and refreshes the adapter, or shows a toast and steps
 * mPageIndex back. Loading page 1 clears the list first, so pull-down restarts it while pull-up
 * adds the next page, and tapping a cell opens ProductDetailsActivity with that item's id.
 */
package com.aldalia.songli.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListItemModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.product.SgMallProductListService;

public class ProductListActivity2 extends SgActivity {
    private PullToRefreshGridView mProductListView;
    private GridView mRightList;
    private LayoutInflater mLayoutInflater;
    private BaseAdapter mProductListAdapter;
    private SgProductListModel mProductListModel;
    private SgMallProductListService mMallProductListService;
    private String mCategoryId;
    /**
     * Page number of the latest request, starting at 1; pull-up asks for one more than this value.
     */
    private int mPageIndex;
    private SgDisplayImageOptions mDisplayImageOptions;
    private String mTitle;
    private ImageView mTitleBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        mLayoutInflater = LayoutInflater.from(this);
        mProductListView = (PullToRefreshGridView) this.findViewById(R.id.right_List);
        mRightList = mProductListView.getRefreshableView();
        mDisplayImageOptions = new SgDisplayImageOptions();
        // Missing extras leave the category and title null; the category is "0" only when there is
        // no intent.
        if (this.getIntent() != null) {
            mCategoryId = this.getIntent().getStringExtra("cid");
            mTitle = this.getIntent().getStringExtra("title");
        } else {
            mCategoryId = "0";
        }

        // Listeners and adapter are set before the first load, because loading and the handler
        // both notify mProductListAdapter.
        initProductListView();
        post(new Runnable() {
            @Override
            public void run() {
                loadProductList(1);
            }
        });
        mTitleBack = (ImageView) this.findViewById(R.id.title_back);
        setTitleBack(mTitleBack);
        TextView tvTitle = (TextView) findViewById(R.id.titleText);
        tvTitle.setText(mTitle);

    }

    /**
     * Builds the adapter once; it reads mProductListModel on every call, so it sees items added
     * later.
     */
    private void setupProductListAdapter(){
        if(mProductListAdapter == null){
            mProductListAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // With no list yet the count is 0, which keeps getView from reading the null
                    // model.
                    return mProductListModel == null ? 0 : mProductListModel.size();
                }

                @Override
                public Object getItem(int position) {
                    return mProductListModel == null ? null : mProductListModel.getItem(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ProductViewHold vh;
                    // Only a new cell is inflated and searched for its child views; a recycled
                    // cell gets its holder back from its tag.
                    if(convertView == null){
                        vh = new ProductViewHold();
                        convertView = mLayoutInflater.inflate(R.layout.item_category_product_1, null);
                        vh.product_image_1 = (ImageView) convertView.findViewById(R.id.product_image_1);
                        vh.product_name_1 = (TextView) convertView.findViewById(R.id.product_name_1);
                        vh.product_price_1 = (TextView) convertView.findViewById(R.id.product_price_1);
                        vh.praise_text = (TextView) convertView.findViewById(R.id.praise_text);
                        vh.praise_text.setCompoundDrawablePadding(4);
                        convertView.setTag(vh);
                    }else{
                        vh = (ProductViewHold) convertView.getTag();
                    }
                    SgProductListItemModel model = mProductListModel.getItem(position);
                    SgImageUtils.displayImage(model.getImage1(), vh.product_image_1, mDisplayImageOptions);
                    vh.product_name_1.setText(model.getShowName());
                    vh.product_price_1.setText(model.getShowPrice());
                    vh.praise_text.setText(model.showPraiseCountText());
                    return convertView;
                }
            };
        }
    }
    /**
     * Holds one grid cell's child views so rebinding a recycled cell needs no lookups.
     */
    private class ProductViewHold{
        ImageView product_image_1;
        TextView product_name_1;
        TextView product_price_1;
        TextView praise_text;
    }
    public void initProductListView() {
        setupProductListAdapter();
        mRightList.setAdapter(mProductListAdapter);
        mProductListView.setMode(PullToRefreshBase.Mode.BOTH);
        mProductListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                loadProductList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // Success leaves mPageIndex at the page just loaded, so after pages 1 and 2 this
                // asks for page 3.
                loadProductList(mPageIndex + 1);
            }
        });
        mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks only reach cells that exist, so the list is non-null and the position is
                // in range.
                SgProductListItemModel model = mProductListModel.getItem(position);
                openProduct(model);
            }
        });
    }
    /**
     * Starts an asynchronous request whose result is applied later by mProductHandler.
     */
    public void loadProductList(int pageIndex){
        // Set before the request; the handler steps it back if a later page fails.
        mPageIndex = pageIndex;
        // A page-1 request empties the shown list before loading so the new results replace it.
        if(mPageIndex == 1 && mProductListModel != null){
            mProductListModel.clear();
            mProductListAdapter.notifyDataSetChanged();
        }
        // The service is made once and reused; the three parameters are set again before each
        // request.
        if(mMallProductListService == null){
            mMallProductListService = new SgMallProductListService();
        }
        mMallProductListService.addParam("page", String.valueOf(pageIndex));
        mMallProductListService.addParam("cid", mCategoryId);
        mMallProductListService.addParam("pageSize", "10");
        // Both outcomes become a Message, so all list and view updates happen inside
        // mProductHandler.
        mMallProductListService.loadProductList2(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mProductHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mProductHandler.sendMessage(msg);
            }
        });
    }
    /**
     * The item is final so the queued Runnable can read its mpId when it runs.
     */
    private void openProduct(final SgProductListItemModel model){
        post(new Runnable() {
            @Override
            public void run() {
                Intent newIntent = new Intent(ProductListActivity2.this, ProductDetailsActivity.class);
                newIntent.putExtra("productId", model.mpId);
                startActivity(newIntent);
            }
        });
    }
    /**
     * Bound to the thread that built the activity, so list changes and toasts run there.
     */
    private Handler mProductHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            // The refresh indicator is stopped for every result, success or failure.
            mProductListView.onRefreshComplete();
            // On failure the page steps back by one but never below 1: a failed page 3 leaves 2,
            // and a failed page 1 stays 1.
            if((model == null || model.error != 0) && mPageIndex > 1){
                mPageIndex--;
            }
            if(model == null){
                SgToast.makeText(ProductListActivity2.this, "网络异常", Toast.LENGTH_SHORT).show();
            }else if(model.error != 0){
                SgToast.makeText(ProductListActivity2.this, model.dsp, Toast.LENGTH_SHORT).show();
            }else{
                if(mProductListModel == null){
                    mProductListModel = new SgProductListModel();
                }
                // A result with error 0 is cast to a product list, and its items are added after
                // the ones already shown.
                SgProductListModel productListModel = (SgProductListModel) model;
                for(int i = 0; i < productListModel.size(); i ++){
                    mProductListModel.add(productListModel.getItem(i));
                }
                mProductListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Delegates all key handling to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
