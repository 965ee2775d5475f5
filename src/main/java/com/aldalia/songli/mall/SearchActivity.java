/*
 * Shows a searchable, paged grid of mall products. Each load call stamps its request with a new
 * sequence number and its page. The service callback wraps the reply in a Message, and
 * mProductHandler applies only the reply to the newest request, appending its items to
 * mProductListModel, which the grid adapter reads. Page 1 (search button, pull-down, first load)
 * empties the list first, while pull-up appends the next page. onCreate builds the adapter before
 * queuing the first load, because the reply handler calls notifyDataSetChanged on it.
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
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class SearchActivity extends SgActivity {
	
	/**
	 * Category id sent as the "cid" parameter on every request; set to "0" only when there is no
	 * intent.
	 */
	private String mCategoryId;
	private PullToRefreshGridView mProductListView;
	private GridView mRightList;
	private LayoutInflater mLayoutInflater;
	private ImageView mTitleBack;
	private SgDisplayImageOptions mDisplayImageOptions;
	/**
	 * Last page requested, stepped back when that request fails; pull-up asks for mPageIndex + 1.
	 */
	private int mPageIndex;
	/**
	 * Incremented by each loadProductList call; a reply stamped with any other value is stale and
	 * is dropped.
	 */
	private int mRequestSeq;
	private BaseAdapter mProductListAdapter;
	/**
	 * Items accumulated across loaded pages; null until the first successful reply, which the
	 * adapter treats as zero rows.
	 */
	private SgProductListModel mProductListModel;
	/**
	 * Created on the first load and reused for later requests, with its parameters set again on
	 * each call.
	 */
	private SgMallProductListService mMallProductListService;
	private AutoCompleteTextView mAutoComplete;
	private Button mSearchBtn;
    /**
     * Wires the search box and button, reads the optional "cid" and "keyword" extras, and builds
     * the grid before handing the first page-1 load to post.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mLayoutInflater = LayoutInflater.from(this);
		mProductListView = (PullToRefreshGridView) findViewById(R.id.right_List);
		mRightList = mProductListView.getRefreshableView();
		mDisplayImageOptions = new SgDisplayImageOptions();
		
        mAutoComplete = (AutoCompleteTextView) findViewById(R.id.homeActivity_autoComplete);
        mSearchBtn = (Button) findViewById(R.id.search_btn);
        // A button press starts again from page 1 with whatever text is in the search box at that
        // moment.
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadProductList(1);
			}
		});
        if(getIntent() != null){
        	mCategoryId = getIntent().getStringExtra("cid");
        	String keyword = getIntent().getStringExtra("keyword");
        	if(!TextUtils.isEmpty(keyword)){
        		mAutoComplete.setText(keyword);
        	}
    	}
        else{
        	mCategoryId = "0";
        }
    	// Must run before any load, since both the page-1 clear and the reply handler call
    	// notifyDataSetChanged on the adapter built here.
    	initProductListView();
    	post(new Runnable() {
			public void run() {
				loadProductList(1);
			}
		});
    	mTitleBack = (ImageView) findViewById(R.id.title_back);
    	setTitleBack(mTitleBack);
    }
	
	/**
	 * Creates the adapter only once; later calls keep the existing instance.
	 */
	private void setupProductListAdapter(){
		if(mProductListAdapter == null){
			mProductListAdapter = new BaseAdapter(){
				public int getCount() {return mProductListModel == null ? 0 : mProductListModel.size();}
				public Object getItem(int position) {return mProductListModel == null ? null : mProductListModel.getItem(position);}
				public long getItemId(int position) {return position;}
				// The grid asks only for positions below getCount, so mProductListModel is
				// non-null whenever this runs.
				public View getView(int pos, View v, ViewGroup g) {
					ProductViewHold vh = null;
					// Inflates a cell only when no recycled view is passed in, and caches its
					// child views in a ProductViewHold tag so reused cells skip the lookups.
					if ( v == null ) {
						vh = new ProductViewHold();
						v = mLayoutInflater.inflate(R.layout.item_category_product_1, null);
						vh.product_image_1 = (ImageView) v.findViewById(R.id.product_image_1);
						vh.product_name_1 = (TextView) v.findViewById(R.id.product_name_1);
						vh.product_price_1 = (TextView) v.findViewById(R.id.product_price_1);
						vh.praise_text = (TextView) v.findViewById(R.id.praise_text);
						vh.praise_text.setCompoundDrawablePadding(4);
						v.setTag(vh);
					} else {
						vh = (ProductViewHold) v.getTag();
					}
					SgProductListItemModel model = mProductListModel.getItem(pos);
					SgImageUtils.displayImage(model.getImage1(), vh.product_image_1, mDisplayImageOptions);
					vh.product_name_1.setText(model.getShowName());
					vh.product_price_1.setText(model.getShowPrice());
					vh.praise_text.setText(model.showPraiseCountText());
					return v;
				}
			};
		}
	}
	
	public void initProductListView(){
		setupProductListAdapter();
		mRightList.setAdapter(mProductListAdapter);
		// BOTH enables pull-down to reload page 1 and pull-up to fetch the page after mPageIndex.
		mProductListView.setMode(PullToRefreshBase.Mode.BOTH);
		mProductListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {  
				loadProductList(1);
			}
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) { 
				loadProductList(mPageIndex + 1);
			}
		});
		mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SgProductListItemModel model = mProductListModel.getItem(position);
				openProduct(model);
			}
		});
	}
	
	public void loadProductList(int pageIndex){
		// The index moves forward when the request is sent and steps back if the request fails.
		mPageIndex = pageIndex;
		// The sequence number and page are copied into finals so the callback can stamp them on
		// its Message.
		final int requestSeq = ++mRequestSeq;
		final int requestPage = pageIndex;
		// Page 1 starts a fresh search, so the old rows are cleared at once instead of when the
		// reply arrives.
		if( mPageIndex == 1 && mProductListModel != null){
			mProductListModel.clear();
			mProductListAdapter.notifyDataSetChanged();
		}
		if(mMallProductListService == null){
			mMallProductListService = new SgMallProductListService();
		}
		// Sends the page, the category, the current search text as "s", and a fixed page size of
		// 10.
		mMallProductListService.addParam("page", String.valueOf(pageIndex));
		mMallProductListService.addParam("cid", mCategoryId);
		mMallProductListService.addParam("s", mAutoComplete.getText().toString());
		mMallProductListService.addParam("pageSize", "10");
		// Both callbacks only post a Message (what 1 or 2) that carries the sequence in arg1, the
		// page in arg2 and the response in obj.
		mMallProductListService.loadProductList(new SgService.OnServiceListener() {
			public void success(SgModel res) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = requestSeq;
				msg.arg2 = requestPage;
				msg.obj = res;
				mProductHandler.sendMessage(msg);
			}
			public void failure(SgModel res) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = requestSeq;
				msg.arg2 = requestPage;
				msg.obj = res;
				mProductHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so handleMessage
	 * runs on the main looper and list and adapter changes happen on the UI thread.
	 */
	private Handler mProductHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Example: a pull-up sends request 3 for page 2, then a pull-down sends request 4 for
			// page 1. When reply 3 arrives, 3 != 4, so it is ignored and cannot append page-2 rows
			// to the cleared list.
			if (msg.arg1 != mRequestSeq) {
				return;
			}
			SgModel res = (SgModel) msg.obj;
			// Stops the pull indicator for every outcome, before the response is checked.
			mProductListView.onRefreshComplete();
			// A null response is reported as a network error. For example, if page 3 fails,
			// mPageIndex becomes 2 and the next pull-up asks for page 3 again.
			if( res == null ){
				mPageIndex = msg.arg2 - 1;
				SgToast.makeText(SearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}else if(res.error != 0){
				mPageIndex = msg.arg2 - 1;
				SgToast.makeText(SearchActivity.this, res.dsp, Toast.LENGTH_SHORT).show();
			}else{
				if(mProductListModel == null){
					mProductListModel = new SgProductListModel();
				}
				// The items are appended in order, so page 2 lands after the rows of page 1.
				SgProductListModel list = (SgProductListModel) res;
				for (int i = 0; i < list.size(); i++) {
					mProductListModel.add(list.getItem(i));
				}
				mProductListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Opens ProductDetailsActivity through post and passes the item's mpId as the "productId"
	 * extra.
	 */
	private void openProduct(final SgProductListItemModel model){
		post(new Runnable() {
			public void run() {
				Intent newIntent = new Intent(SearchActivity.this, ProductDetailsActivity.class);
			    newIntent.putExtra("productId", model.mpId );
			    startActivity(newIntent);
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * Holds the four child views of one grid cell and is stored as that cell's tag.
	 */
	private class ProductViewHold{
		ImageView product_image_1;
		TextView product_name_1;
		TextView product_price_1;
		TextView praise_text;
	}
}
