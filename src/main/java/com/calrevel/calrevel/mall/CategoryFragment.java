/*
 * Builds a two-pane category screen: the left list holds categories and the right pull-to-refresh
 * grid pages through the products of the selected category. onCreateViews wires both panes and
 * posts a delayed category load. The category reply arrives through mMainCategoryHandler, which
 * selects the first category and requests product page 1. Each product request carries a rising
 * sequence number, and mProductHandler drops any reply that is not the latest. It appends fresh
 * pages and rolls mPageIndex back on failure. The fragment is a lazily created singleton, and
 * CategoryFragmentTM shows it through toggleFragment.
 */
package com.calrevel.calrevel.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.R;
import com.calrevel.calrevel.TaskModule;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.category.SgCategoryListModel;
import com.ralvovia.sgframelibrary.model.mall.category.SgCategoryModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListItemModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.category.SgCategoryService;
import com.ralvovia.sgframelibrary.service.sige.mall.product.SgMallProductListService;

public class CategoryFragment extends SgFragment {

    /**
     * A Handler built without arguments uses the looper of the thread that constructs the
     * fragment. Both service callbacks send their results here, so model and adapter changes
     * happen on that thread.
     */
    private Handler mMainCategoryHandler = new Handler(){
        public void handleMessage(Message msg) {
            SgModel m = (SgModel) msg.obj;
            // A null model stands for a network failure and shows a fixed message. A nonzero error
            // shows the server's dsp text instead.
            if(m == null){
                SgToast.makeText(mThisActivity,"网络错误",0).show();
            }
            else if(m.error != 0){
                SgToast.makeText(mThisActivity,m.dsp,0).show();
            }
            else{
                mMainCategoryListModel = (SgCategoryListModel) m;
                // Selecting the first category gives loadProductList a cid to send. If the list is
                // empty, nothing gets selected and loadProductList falls back to cid "0".
                if(mMainCategoryListModel.getCount() > 0)
                    mMainCategoryListModel.selectItem(mMainCategoryListModel.getItem(0));
                mMainCategorAdapter.notifyDataSetChanged();
                loadProductList(1);
            }
        }
    };

    private Handler mProductHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SgModel m = (SgModel)msg.obj;
            // arg1 holds the sequence number from loadProductList. For example, tapping category B
            // while page 1 of A is loading makes A's request 3 and B's request 4, so A's reply is
            // dropped. Because this return comes first, a stale reply does not stop the refresh
            // indicator either.
            if( msg.arg1 != mProductRequestSeq )
                return;
            mProductListView.onRefreshComplete();
            // Rolling back the index lets the next pull-up retry the same page. If loading page 3
            // fails, mPageIndex drops to 2 and the next pull-up asks for 3 again. If page 1 fails,
            // it becomes 0 and a pull-up asks for 1.
            if( m == null || m.error != 0 )
                mPageIndex--;
            if( m == null ){
                SgToast.makeText(mThisActivity,"网络异常",0).show();
            }
            else if( m.error != 0 ){
                SgToast.makeText(mThisActivity,m.dsp,0).show();
            }
            else{
                // Results are always appended; clearing for page 1 happens in loadProductList
                // before the request goes out.
                if( mProductListModel == null )
                    mProductListModel = new SgProductListModel();
                SgProductListModel models = (SgProductListModel)m;
                for( int i = 0 ; i < models.size() ; i ++ )
                    mProductListModel.add(models.getItem(i));
                mProductListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The instance is created lazily without any locking, and the same instance is returned on
     * every later call.
     */
    public static CategoryFragment getInstance() {
        if (s_instance == null) {
            s_instance = new CategoryFragment();
        }
        return s_instance;
    }

    public static CategoryFragment s_instance = null;

    private View mRootView;
    private ListView mCatalogList;
    private BaseAdapter mMainCategorAdapter;
    private SgCategoryListModel mMainCategoryListModel;

    private PullToRefreshGridView mProductListView;
    private GridView mRightList;

    private BaseAdapter mProductListAdapter;
    private SgProductListModel mProductListModel;

    private int mPageIndex;
    private int mProductRequestSeq;

    private LayoutInflater mLayoutInflater;

    private SgDisplayImageOptions mDisplayImageOptions = new SgDisplayImageOptions();

    /**
     * Caches the category row's text view on the recycled row, so findViewById runs only when a
     * row is first inflated.
     */
    class ViewHold {
        public TextView textView;
    }

    private void setupMainCategorAdapter() {
        if (mMainCategorAdapter == null) {
            mMainCategorAdapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return mMainCategoryListModel == null ? 0 : mMainCategoryListModel.getCount();
                }

                @Override
                public Object getItem(int position) {
                    return mMainCategoryListModel == null ? null : mMainCategoryListModel.getItem(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHold vh;
                    if (convertView == null) {
                        convertView = SgUtil.getView(R.layout.item_ategory_new_text, null);
                        vh = new ViewHold();
                        vh.textView = (TextView) convertView.findViewById(R.id.text);
                        convertView.setTag(vh);
                        vh.textView.setText(mMainCategoryListModel.getItem(position).name);
                    } else {
                        vh = (ViewHold) convertView.getTag();
                        vh.textView.setText(mMainCategoryListModel.getItem(position).name);
                    }
                    SgCategoryModel model = mMainCategoryListModel.getItem(position);
                    // The isSelect flag, set through selectItem, decides the highlight. Both
                    // branches set the background and the text color because a recycled row may
                    // still carry the other state.
                    if (model.isSelect) {
                        convertView.setBackgroundResource(R.drawable.category_new_left_facous);
                        vh.textView.setTextColor(getResources().getColor(R.color.category_new_red_font));
                    }
                    else {
                        convertView.setBackgroundResource(R.drawable.category_new_left_normal);
                        vh.textView.setTextColor(getResources().getColor(R.color.category_new_dark_font));
                    }
                    return convertView;
                }
            };
            // The adapter is created and attached only once; later calls find it non-null and skip
            // all of this.
            mCatalogList.setAdapter(mMainCategorAdapter);
        }
    }

    public void initCatalogList() {
        setupMainCategorAdapter();
        mCatalogList.setDivider(null);
        mCatalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SgCategoryModel model = mMainCategoryListModel.getItem(position);
                // Tapping the category that is already selected leaves the left list alone, but
                // page 1 is still reloaded below.
                if (!model.isSelect) {
                    mMainCategoryListModel.selectItem(model);
                    mMainCategorAdapter.notifyDataSetChanged();
                }
                // The reload goes through post instead of running inside the click callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadProductList(1);
                    }
                });
            }
        });
    }

    private class ProductViewHold{
        ImageView product_image_1;
        TextView product_name_1;
        TextView product_price_1;

        ImageView product_image_2;
        TextView product_name_2;
        TextView product_price_2;

        LinearLayout left_product_frame;
        LinearLayout right_product_frame;
    }

    /**
     * Unlike the category adapter, this one is not attached here; initProductListView attaches it
     * to the grid.
     */
    private void setupProductListAdapter() {
        if (mProductListAdapter == null) {
            mProductListAdapter = new BaseAdapter() {

                @Override
                public int getCount() {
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
                    if( convertView == null ){
                        vh = new ProductViewHold();
                        convertView = mLayoutInflater.inflate(R.layout.item_category_product_1, null);
                        vh.product_image_1 = (ImageView) convertView.findViewById(R.id.product_image_1);
                        vh.product_name_1 = (TextView) convertView.findViewById(R.id.product_name_1);
                        vh.product_price_1 = (TextView) convertView.findViewById(R.id.product_price_1);

                        convertView.setTag(vh);
                    }
                    else{
                        vh = (ProductViewHold)convertView.getTag();
                    }

                    // mProductListModel cannot be null here, because getCount returns 0 while it
                    // is null, so no rows are requested.
                    SgProductListItemModel model = mProductListModel.getItem(position);

                    // The image is loaded through SgImageUtils with one options object that all
                    // rows share.
                    SgImageUtils.displayImage(model.getImage1(),vh.product_image_1,mDisplayImageOptions);
                    vh.product_name_1.setText(model.getShowName());
                    vh.product_price_1.setText(model.getShowPrice());
                    return convertView;
                }
            };
        }
    }

    public void initProductListView() {
        setupProductListAdapter();
        mRightList.setAdapter(mProductListAdapter);

        // BOTH turns on pull-down, which reloads page 1, and pull-up, which requests the next
        // page.
        mProductListView.setMode(PullToRefreshBase.Mode.BOTH);
        mProductListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadProductList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // For example, once page 2 has loaded, a pull-up requests page 3. mPageIndex is
                // updated right away, before the reply arrives.
                loadProductList(mPageIndex+1);
            }
        });

        mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("gridView", String.valueOf(position));
                // The grid position indexes the product model directly.
                SgProductListItemModel model = mProductListModel.getItem(position);
                openProduct(model);
            }
        });
    }

    @Override
    public View onCreateViews(final LayoutInflater inflater, Bundle bundle) {
        mNeedRemoveviewOnStop = false;
        // Product rows inflate through this activity-based inflater. Category rows go through
        // SgUtil.getView instead.
        mLayoutInflater = LayoutInflater.from(mThisActivity);
        // Product rows inflate through mLayoutInflater, which is built from mThisActivity just
        // above. The root layout uses the inflater passed in.
        mRootView = inflater.inflate(R.layout.activity_category_new, null);
        mCatalogList = (ListView) mRootView.findViewById(R.id.left_list);
        initCatalogList();

        mProductListView = (PullToRefreshGridView) mRootView.findViewById(R.id.right_List);
        mRightList = mProductListView.getRefreshableView();
        initProductListView();

        // The first category load, with pid "0", is delayed by 500 ms after the views are
        // returned.
        post(new Runnable() {
            @Override
            public void run() {
                loadCatalogList("0");
            }
        }, 500);
        return mRootView;
    }

    private SgCategoryService mCategoryService;
    private void loadCatalogList(String pid) {
        // One service instance is reused across calls, and its pid parameter is set again on each
        // call.
        if( mCategoryService == null ){
            mCategoryService = new SgCategoryService();
        }
        mCategoryService.addParam("pid",pid);
        // Success and failure both forward to the same handler, which tells them apart only by a
        // null model or a nonzero error; what is never read.
        mCategoryService.loadCategoryList(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel m) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = (Object) m;
                mMainCategoryHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel m) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = (Object) m;
                mMainCategoryHandler.sendMessage(msg);
            }
        });
    }

    private SgMallProductListService mMallProductListService;
    public void loadProductList( int pageIndex ){
        mPageIndex = pageIndex;
        // The sequence number is bumped before the request and captured as final, so the callback
        // can tag its reply and mProductHandler can ignore older ones.
        final int requestSeq = ++mProductRequestSeq;
        // A request for page 1 empties the grid at once, so stale items are not shown while it
        // loads. Later pages keep the existing items and append to them.
        if(mPageIndex  == 1 && mProductListModel != null){
            mProductListModel.clear();
            mProductListAdapter.notifyDataSetChanged();
        }
        if( mMallProductListService == null )
            mMallProductListService = new SgMallProductListService();
        mMallProductListService.addParam("page",String.valueOf(pageIndex));
        // the category list may not be loaded yet, e.g. when refreshing before it arrives
        SgCategoryModel categoryModel = mMainCategoryListModel != null ? mMainCategoryListModel.getSelectItem() : null;
        if( categoryModel != null) {
            mMallProductListService.addParam("cid",categoryModel.id);
        }
        else{
            mMallProductListService.addParam("cid", "0");
        }

        // Each page asks for up to 10 products.
        mMallProductListService.addParam("pageSize","10");
        mMallProductListService.loadProductList(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel m) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = requestSeq;
                msg.obj = (Object) m;
                mProductHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel m) {
                Message msg = new Message();
                // The failure reply is tagged with what 2, but the handler decides from the model
                // alone.
                msg.what = 2;
                msg.arg1 = requestSeq;
                msg.obj = (Object) m;
                mProductHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The details screen is opened through post, with the item's mpId under the "productId" extra.
     */
    private void openProduct( final SgProductListItemModel model ){
        post(new Runnable() {
            @Override
            public void run() {
                Intent newIntent = new Intent(mThisActivity, ProductDetailsActivity.class);
                newIntent.putExtra("productId",model.mpId);
                startActivity(newIntent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports every key event as not handled by this fragment.
        return false;
    }

    /**
     * A task module that shows the singleton CategoryFragment whenever doShow runs; doInit does
     * nothing.
     */
    public static class CategoryFragmentTM extends TaskModule {

        @Override
        public void doInit() {

        }

        @Override
        public void doShow() {
            toggleFragment(CategoryFragment.getInstance(), 1);
        }
    }
}
