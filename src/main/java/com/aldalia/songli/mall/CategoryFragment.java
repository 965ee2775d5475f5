/*
 * Shows gift categories as two linked lists. On the left is a list of top-level category names; on
 * the right is a pull-to-refresh list where each top-level category is a titled block of its
 * children laid out three per row. Both adapters read the same SgCategoryListModel, so row i on
 * the left and block i on the right are the same category, and tapping a left row scrolls the
 * right list to that block and marks it selected. loadCatalogList asks SgCategoryService for the
 * categories under pid "0" once the views are built and again on pull-down. Every reply goes
 * through mMainCategoryHandler, which ends the refresh, swaps in the new model and refreshes both
 * lists, while tapping a child cell opens ProductListActivity for that child.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.R;
import com.aldalia.songli.TaskModule;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgFragment;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.category.SgCategoryListModel;
import com.ralvovia.sgframelibrary.model.mall.category.SgCategoryModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListItemModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.ralvovia.sgframelibrary.service.sige.mall.category.SgCategoryService;

/** 商品分类 */
public class CategoryFragment extends SgFragment {

    /**
     * One shared instance, created on the first getInstance call and returned by every later one;
     * CategoryFragmentTM shows this instance.
     */
    public static CategoryFragment s_instance;
    public static CategoryFragment getInstance() {
        if (s_instance == null)
            s_instance = new CategoryFragment();
        return s_instance;
    }

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////// variable
    // ////////////////////////////////////////////////////////////////////////
    private View mRootView;
    /**
     * Inflater taken from the host activity and used by the right adapter for both block and row
     * layouts.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * The left list of top-level category names, backed by mMainCategoryAdapter.
     */
    private ListView mCatalogList;
    private BaseAdapter mMainCategoryAdapter;
    /**
     * Pull-to-refresh wrapper around mRightList; the refresh listener and onRefreshComplete calls
     * go to this wrapper, while the adapter and the selection scroll go to the inner list.
     */
    private PullToRefreshListView mSubCatalogsListView;
    private ListView mRightList;
    private BaseAdapter mSubCatalogsAdapter;

    /**
     * Null until the first successful load; while it is null both adapters report zero rows, so
     * the lists start empty.
     */
    private SgCategoryListModel mMainCategoryListModel;

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////// override
    // ////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateViews(LayoutInflater inflater, Bundle savedInstanceState) {
        // keep the view when the fragment stops
        mNeedRemoveviewOnStop = false;

        mLayoutInflater = LayoutInflater.from(mThisActivity);
        // Inflated with no parent; the view is returned to SgFragment to place.
        mRootView = inflater.inflate(R.layout.activity_category_new, null);
        ((TextView) mRootView.findViewById(R.id.titleText)).setText("礼物分类");

        mCatalogList = (ListView) mRootView.findViewById(R.id.left_list);
        // Adapters and listeners are all set up before any data arrives, so the first
        // notifyDataSetChanged from the handler is enough to fill both lists.
        initCatalogList();
        mSubCatalogsListView = (PullToRefreshListView)mRootView.findViewById(R.id.right_List);
        mRightList = mSubCatalogsListView.getRefreshableView();
        initSubCatalogsView();

        // The top-level categories, pid "0", are requested through post with a 500 delay rather
        // than during view creation.
        post(new Runnable() {
            @Override
            public void run() {
                loadCatalogList("0");
            }
        }, 500);
        return mRootView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this fragment consumes none.
        return false;
    }

    /**
     * Task module whose doShow brings up the shared CategoryFragment through toggleFragment;
     * doInit does nothing.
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

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////// function
    // ////////////////////////////////////////////////////////////////////////

    private void setupMainCategoryAdapter() {
        // Built only once; later calls keep the existing adapter and do not set it on the list
        // again.
        if (mMainCategoryAdapter == null) {
                mMainCategoryAdapter = new BaseAdapter() {
                   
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
                        // A new row is inflated and given a ViewHold only when there is no view to
                        // reuse; a reused row takes its TextView from the tag, and either way the
                        // name is set for this position.
                        ViewHold v = null;
                        View view = null;
                        if (convertView == null) {
                            view = SgUtil.getView(R.layout.item_ategory_new_text, null);
                            v = new ViewHold();
                            v.textView = (TextView) view.findViewById(R.id.text);
                            view.setTag(v);
                            v.textView.setText(mMainCategoryListModel.getItem(position).name);
                        } else {
                            view = convertView;
                            v = (ViewHold) view.getTag();
                            v.textView.setText(mMainCategoryListModel.getItem(position).name);

                        }
                        // The selected category gets the focus background and red text, and every
                        // other row gets the normal background and dark text; after a load, row 0
                        // is the selected one.
                        SgCategoryModel m = mMainCategoryListModel.getItem(position);
                        if (m.isSelect) {
                            view.setBackgroundResource(R.drawable.category_new_left_facous);
                            v.textView.setTextColor(getResources().getColor(R.color.category_new_red_font));
                        } else {
                            view.setBackgroundResource(R.drawable.category_new_left_normal);
                            v.textView.setTextColor(getResources().getColor(R.color.category_new_dark_font));
                        }
                        return view;
                    }

                };

                mCatalogList.setAdapter(mMainCategoryAdapter);
        }
    }
    
    public void initCatalogList() {
        setupMainCategoryAdapter();
        mCatalogList.setDivider(null);
        mCatalogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected row does nothing. Otherwise the right list jumps to
                // the same position, which holds the same category because both adapters index the
                // same model, and the left list redraws to show the new selection.
                SgCategoryModel model = mMainCategoryListModel.getItem(position);
                if (!model.isSelect){
                    mRightList.setSelection(position);
                    mMainCategoryListModel.selectItem(model);
                    mMainCategoryAdapter.notifyDataSetChanged();
                }
            }
        });
        
    }
    
    private void setupProductListAdapter() {

        // Created here but attached to mRightList only by initSubCatalogsView.
        if (mSubCatalogsAdapter == null) {
            mSubCatalogsAdapter = new BaseAdapter() {

                @Override
                public int getCount() {

                    // Same count as the left adapter, since there is one block per top-level
                    // category.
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
                    
                    CategoryViewHold hold = null;
                    // convertView初始化的时候为空，建立holder进行绑定
                    if (convertView == null) {
                        hold = new CategoryViewHold();
                        convertView = mLayoutInflater.inflate(R.layout.item_category_fragment, null);
                        hold.mRoot = (LinearLayout)convertView;
                        hold.mTitle = (TextView)convertView.findViewById(R.id.catagory_title);
                        hold.mContent = (LinearLayout)convertView.findViewById(R.id.catagory_content);
                        convertView.setTag(hold);
                    } else {
                        hold = (CategoryViewHold) convertView.getTag();
                    }
                    
                    // The title and content come from the category at this position and are filled
                    // again on every call, whether or not the view was reused.
                    SgCategoryModel model = mMainCategoryListModel.getItem(position);
                    hold.mTitle.setText(model.name);
                     
                    // Drops the rows of whatever category this view showed before; without it a
                    // reused view would keep those rows and add new ones below them.
                    hold.mContent.removeAllViews();
                    if (model.childList != null && model.childList.getCount() != 0) {
                        
                        // Steps by three, one row per step: seven children give rows at 0, 3 and
                        // 6, and the last row holds only child 6 when getItem gives null for 7 and
                        // 8.
                        for(int i=0; i < model.childList.getCount(); i += 3)
                        {
                            // A fresh row is inflated each time, so an empty cell never keeps a
                            // listener from an earlier use.
                            View row = mLayoutInflater.inflate(R.layout.item_row_category_fragment, null);
                            
                            View catalog_1 = row.findViewById(R.id.catalog_1);
                            ImageView catalogImageView = (ImageView)catalog_1.findViewById(R.id.image_1);
                            TextView catalogTextView = (TextView)catalog_1.findViewById(R.id.title_1);
                            
                            // The first cell of a row is filled without a null check; the second
                            // and third are checked below.
                            SgCategoryModel childModel = model.childList.getItem(i);
                            
                            final SgCategoryModel item1 = childModel;
                            catalog_1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mThisActivity, ProductListActivity.class);
                                    // The extras are the child's id as cid and its name as title.
                                    intent.putExtra("cid", item1.id);
                                    intent.putExtra("title", item1.name);
                                    startActivity(intent);
                                }
                            });

                            SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(childModel.showImage()), catalogImageView);
                            catalogTextView.setText(childModel.name);
                            
                            View catalog_2 = row.findViewById(R.id.catalog_2);
                            ImageView catalogImageView1 = (ImageView)catalog_2.findViewById(R.id.image_2);
                            TextView catalogTextView1 = (TextView)catalog_2.findViewById(R.id.title_2);
                            childModel = model.childList.getItem(i+1);
                            // Filled and made clickable only when a child exists here; otherwise
                            // the cell stays as the row layout inflated it and has no listener.
                            if (childModel != null) {
                                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(childModel.showImage()), catalogImageView1);
                                catalogTextView1.setText(childModel.name);
                                final SgCategoryModel item2 = childModel;
                                catalog_2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mThisActivity, ProductListActivity.class);
                                        intent.putExtra("cid", item2.id);
                                        intent.putExtra("title", item2.name);
                                        startActivity(intent);
                                    }
                                });
                            }
                            
                            View catalog_3 = row.findViewById(R.id.catalog_3);
                            ImageView catalogImageView2 = (ImageView)catalog_3.findViewById(R.id.image_3);
                            TextView catalogTextView2 = (TextView)catalog_3.findViewById(R.id.title_3);
                            childModel = model.childList.getItem(i+2);
                            if (childModel != null){
                                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(childModel.showImage()), catalogImageView2);
                                catalogTextView2.setText(childModel.name);
                                final SgCategoryModel item3 = childModel;
                                catalog_3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(mThisActivity, ProductListActivity.class);
                                        intent.putExtra("cid", item3.id);
                                        intent.putExtra("title", item3.name);
                                        startActivity(intent);
                                    }
                                });
                            }

                            hold.mContent.addView(row);
                        }

                    }
                    return convertView;
                }
            };
        }
        
    }
    public void initSubCatalogsView() {
        setupProductListAdapter();
        // The right list gets its adapter only here, after setupProductListAdapter has built it.
        mRightList.setAdapter(mSubCatalogsAdapter);
        mRightList.setDivider(null);
        // Pull is enabled in both directions. Pulling down reloads the list; pulling up just ends the refresh.
        mSubCatalogsListView.setMode(PullToRefreshBase.Mode.BOTH);

        mSubCatalogsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down asks for the top-level list again; the handler ends the refresh when
                // the reply arrives.
                loadCatalogList("0");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up loads nothing; the refresh is ended through post rather than inside the
                // callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mSubCatalogsListView.onRefreshComplete();
                    }
                });
            }
        });
    }

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////// service
    // ////////////////////////////////////////////////////////////////////////
    private SgCategoryService mCategoryService;

    private void loadCatalogList(String pid) {
        // The service is built once and reused, and the pid param is added before each request.
        if (mCategoryService == null)
            mCategoryService = new SgCategoryService();

        mCategoryService.addParam("pid", pid);
        mCategoryService.loadCategoryList(new SgService.OnServiceListener() {

            // Success and failure both send what 1 with the model, and the handler reads only the
            // model, so both paths end in the same place.
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mMainCategoryHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mMainCategoryHandler.sendMessage(msg);
           }
        });

    }

    /**
     * Created with the looper of the thread that constructs the fragment, so replies are handled
     * there; msg.what is never checked.
     */
    private Handler mMainCategoryHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Ends the pull indicator first, so it stops on every outcome: no model, server error
            // or success.
            mSubCatalogsListView.onRefreshComplete();
            SgModel model = (SgModel) msg.obj;
            // A null model shows a network error toast, and a nonzero error shows the server's dsp
            // text; in both cases the old list stays as it was.
            if (model == null) {
                SgToast.makeText(mThisActivity, "网络错误", Toast.LENGTH_SHORT).show();
            } else {
                if (model.error != 0) {
                    SgToast.makeText(mThisActivity, model.dsp, Toast.LENGTH_SHORT).show();
                } else {
                    // On success the reply replaces the list model, and its first category is
                    // selected when there is one, so the left list highlights row 0.
                    mMainCategoryListModel = (SgCategoryListModel) model;
                    if (mMainCategoryListModel.getCount() > 0)
                    	mMainCategoryListModel.selectItem(mMainCategoryListModel.getItem(0));
                    // Both adapters are refreshed because both read this model.
                    mMainCategoryAdapter.notifyDataSetChanged();
                    mSubCatalogsAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private SgDisplayImageOptions mDisplayImageOptions = new SgDisplayImageOptions();

    /**
     * Opens the product details for the given item through post, passing its mpId as productId.
     */
    private void openProduct(final SgProductListItemModel model) {
        post(new Runnable() {
            @Override
            public void run() {
                Intent newIntent = new Intent(mThisActivity, ProductDetailsActivity.class);
                newIntent.putExtra("productId", model.mpId);
                startActivity(newIntent);
            }
        });
    }
    
    /**
     * Holds one right-list block: the root layout, the category title and the container that
     * receives the rows of children.
     */
    private class CategoryViewHold {
        LinearLayout mRoot;
        TextView mTitle;
        LinearLayout mContent;
    }

    /**
     * Holds the name TextView of one left-list row.
     */
    class ViewHold {
        public TextView textView;
    }

}
