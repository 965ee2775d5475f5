/*
 * Shows a product grid for one category, taken from the launching intent, with pull-down to
 * reload, pull-up to add pages and an optional price range filter. loadProductList sends page,
 * category, page size and any price bounds through one reused service. The service callbacks wrap
 * the result in a Message for mProductHandler, which adds the items to the shared
 * mProductListModel and refreshes the adapter, or rolls back mPageIndex and shows a toast. A
 * page-1 load first empties the list, so reloads and filter searches start over while pull-up
 * pages add to it, and tapping a cell opens ProductDetailsActivity for that item.
 */
package com.aldalia.songli.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class ProductListActivity extends SgActivity {
    private PullToRefreshGridView mProductListView;
    private GridView mRightList;
    private LayoutInflater mLayoutInflater;
    private BaseAdapter mProductListAdapter;
    private SgProductListModel mProductListModel;
    private SgMallProductListService mMallProductListService;
    private String mCategoryId;
    /**
     * 1-based page of the latest request, written by loadProductList and lowered by
     * mProductHandler when a request fails.
     */
    private int mPageIndex;
    private SgDisplayImageOptions mDisplayImageOptions;
    private String mTitle;
    private ImageView mTitleBack;
    /**
     * The price inputs; their text is read only when the search button is pressed.
     */
    private EditText mLowPrice,mHeightPrice;
    /**
     * Price bounds copied from the inputs at search time; every later load, including pull-up
     * pages, keeps sending them until the next search.
     */
    private String mLowPriceValue,mHeightPriceValue;
    /**
     * Panel holding the price inputs, shown and hidden by the title bar's right button.
     */
    private View mSearchPriceWrap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        mLayoutInflater = LayoutInflater.from(this);
        mProductListView = (PullToRefreshGridView) this.findViewById(R.id.right_List);
        mRightList = mProductListView.getRefreshableView();
        mDisplayImageOptions = new SgDisplayImageOptions();
        mSearchPriceWrap = findViewById(R.id.search_price_wrap);
        // If the intent exists but lacks these extras, both fields stay null; "0" is used only
        // when there is no intent at all.
        if(this.getIntent() != null)
        {
            mCategoryId = this.getIntent().getStringExtra("cid");
            mTitle = this.getIntent().getStringExtra("title");
        }else
        {
            mCategoryId = "0";
        }

        // The adapter and refresh listeners must exist before the first load, because
        // loadProductList and the handler both call notifyDataSetChanged on mProductListAdapter.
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

        mLowPrice = (EditText) findViewById(R.id.low_price);
        mHeightPrice = (EditText) findViewById(R.id.height_price);
        Button btn = (Button) this.findViewById(R.id.search_price);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price bounds are copied before reloading from page 1, so the list is cleared
                // and refilled using the new range.
                hideSoftInput();
                mLowPriceValue = mLowPrice.getText().toString();
                mHeightPriceValue = mHeightPrice.getText().toString();
                loadProductList(1);
            }
        });
        btn = (Button) this.findViewById(R.id.titleRightButton);
        btn.setText("筛选");
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than GONE, including INVISIBLE, counts as shown, so a click then
                // hides the panel.
                if(mSearchPriceWrap.getVisibility() == View.GONE)
                {
                    mSearchPriceWrap.setVisibility(View.VISIBLE);
                }else
                {
                    mSearchPriceWrap.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates the adapter once; it reads mProductListModel live, so new items only need
     * notifyDataSetChanged rather than a new adapter.
     */
    private void setupProductListAdapter(){
        if(mProductListAdapter == null){
            mProductListAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // Before the first successful load the model is null and the count is 0, so
                    // getView is never called without a model.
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
                    // A new cell is inflated and its child views are looked up once; recycled
                    // cells reuse the holder stored in their tag.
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
                    // The model is non-null here because getCount returned a positive size.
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
     * Caches a cell's child views so a recycled cell can be rebound without calling findViewById
     * again.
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
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        mProductListView.setMode(PullToRefreshBase.Mode.BOTH);
        mProductListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                loadProductList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                // mPageIndex is the page last requested, stepped back when that request fails. After
                // pages 1 and 2 it is 2, and pull-up asks for page 3.
                loadProductList(mPageIndex + 1);
            }
        });
        mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click can only land on a shown cell, so the list exists and the position is
                // within it.
                SgProductListItemModel model = mProductListModel.getItem(position);
                openProduct(model);
            }
        });
    }
    /**
     * Starts an asynchronous load; the result comes back through mProductHandler, which appends it
     * to mProductListModel.
     */
    public void loadProductList(final int pageIndex){
        // Set before the request goes out; the handler steps it back if that request then fails.
        mPageIndex = pageIndex;
        // Page 1 starts over: existing items are removed and the grid is redrawn empty before the
        // request goes out.
        if(mPageIndex == 1 && mProductListModel != null){
            mProductListModel.clear();
            mProductListAdapter.notifyDataSetChanged();
        }
        // One service is kept for the whole screen, and page, category and page size are set again
        // on each call.
        if(mMallProductListService == null){
            mMallProductListService = new SgMallProductListService();
        }
        mMallProductListService.addParam("page", String.valueOf(pageIndex));
        mMallProductListService.addParam("cid", mCategoryId);
        mMallProductListService.addParam("pageSize", "10");
        // An empty or null bound is not sent, so each side of the price range is optional.
        if(!TextUtils.isEmpty(mLowPriceValue)){
            mMallProductListService.addParam("lowPrice",mLowPriceValue);
        }
        if(!TextUtils.isEmpty(mHeightPriceValue)){
            mMallProductListService.addParam("heightPrice",mHeightPriceValue);
        }
        // Both callbacks pass the result on as a Message, so the list and views are changed only
        // inside mProductHandler.
        mMallProductListService.loadProductList(new SgService.OnServiceListener() {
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
                // Failure messages carry the requested page so the handler can step back one page
                // from it.
                msg.arg1 = pageIndex;
                msg.obj = model;
                mProductHandler.sendMessage(msg);
            }
        });
    }
    private void openProduct(final SgProductListItemModel model){
        post(new Runnable() {
            @Override
            public void run() {
                Intent newIntent = new Intent(ProductListActivity.this, ProductDetailsActivity.class);
                newIntent.putExtra("productId", model.mpId);
                startActivity(newIntent);
            }
        });
    }
    /**
     * Created along with the activity, so its messages are handled on the thread that created it.
     */
    private Handler mProductHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            // The pull indicator is stopped first so it ends on success and on both failure
            // branches.
            mProductListView.onRefreshComplete();
            if(model == null){
                // A failed page 3 gives mPageIndex 2, so the next pull-up asks for page 3 again.
                mPageIndex = msg.arg1 - 1;
                SgToast.makeText(ProductListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }else if(model.error != 0){
                mPageIndex = msg.arg1 - 1;
                SgToast.makeText(ProductListActivity.this, model.dsp, Toast.LENGTH_SHORT).show();
            }else{
                // The list model is created on the first success; until then the adapter shows
                // nothing.
                if(mProductListModel == null){
                    mProductListModel = new SgProductListModel();
                }
                // A result with error 0 is cast to a product list, and its items are added to the
                // end of the shared list.
                SgProductListModel productListModel = (SgProductListModel) model;
                for(int i = 0; i < productListModel.size(); i ++){
                    mProductListModel.add(productListModel.getItem(i));
                }
                mProductListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Key handling is left entirely to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
