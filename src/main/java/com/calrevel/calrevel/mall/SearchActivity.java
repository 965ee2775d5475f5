/*
 * Shows a searchable, pull-to-refresh grid of products and opens a product's details when one is
 * tapped. onCreate reads an optional category id and keyword from the launching intent, wires up
 * the grid, and starts loading page 1. The search button and pull-down also reload page 1, while
 * pull-up asks for the next page. loadProductList sends the page, category, search text and a page
 * size of 10 to the product list service, and the service callbacks become messages for
 * mProductHandler. That handler merges the returned items into mProductListModel and refreshes the
 * adapter, and mPageIndex holds the last page that arrived.
 */
package com.calrevel.calrevel.mall;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevel.calrevel.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListItemModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.product.SgMallProductListService;

//商品列表
public class SearchActivity extends SgActivity {

	/**
	 * Search box whose current text is sent as the "s" parameter on every load, so edits take
	 * effect on the next search, refresh or next-page request.
	 */
	private AutoCompleteTextView mAutoComplete;
	private Button mSearchBtn;
	
	private LayoutInflater mLayoutInflater;

	/**
	 * Pull-to-refresh wrapper; mRightList below is the GridView inside it that actually holds the
	 * adapter and click listener.
	 */
	private PullToRefreshGridView mProductListView;
	
	private GridView		   mRightList;
	private BaseAdapter        mProductListAdapter;
	/**
	 * Items from every loaded page, in order; stays null until the first successful reply, and the
	 * adapter treats null as zero items.
	 */
	private SgProductListModel mProductListModel;
	/**
	 * Last page number merged into the list; pages start at 1.
	 */
	private int mPageIndex;
	
	/**
	 * Category id sent as "cid" with every request; it is taken from the intent extra, or set to
	 * "0" when there is no intent.
	 */
	private String mCategoryId;
	
	/**
	 * Created on the first load and reused for every later request.
	 */
	private SgMallProductListService  mMallProductListService;
	private SgDisplayImageOptions     mDisplayImageOptions;
	
	private ImageView mTitleBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		mLayoutInflater = LayoutInflater.from(this);
		
		mProductListView = (PullToRefreshGridView)findViewById(R.id.right_List);
		mRightList = mProductListView.getRefreshableView();
		mDisplayImageOptions = new SgDisplayImageOptions();
		
		mAutoComplete = (AutoCompleteTextView)findViewById(R.id.homeActivity_autoComplete);
		mSearchBtn    = (Button)findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadProductList(1);
			}
		});
		
		// A keyword extra pre-fills the search box, so the first load is already filtered by it.
		if (getIntent() != null) {
			mCategoryId = getIntent().getStringExtra("cid");
			String keyword = getIntent().getStringExtra("keyword");
			if (!TextUtils.isEmpty(keyword)) {
				mAutoComplete.setText(keyword);
			}
		} else {
			mCategoryId = "0";
		}
		// init Right
		initProductListView();
		
		// load -- product list
		post(new Runnable() {
			@Override
			public void run() {
				// First load of page 1, handed to post rather than run inline.
				loadProductList(1);
			}
		});
		//返回
		mTitleBack = (ImageView)findViewById(R.id.title_back);
		setTitleBack(mTitleBack);
	}
	
	/**
	 * Builds the grid adapter once, and later calls keep the existing one. The adapter reads
	 * mProductListModel live, so calling notifyDataSetChanged after the model changes is enough to
	 * redraw.
	 */
	private void setupProductListAdapter() {
		if (mProductListAdapter == null) {
			mProductListAdapter = new BaseAdapter() {
				
				@Override
				public int getCount() {
					return mProductListModel == null ? 0: mProductListModel.size();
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
					// Inflates the cell layout only when no recycled view is given, and caches its
					// three views in the tag; recycled cells reuse that holder.
					if (convertView == null) {
						vh = new ProductViewHold();
						
						convertView = mLayoutInflater.inflate(R.layout.item_category_product_1, null);
						vh.product_image_1 = (ImageView)convertView.findViewById(R.id.product_image_1);
						vh.product_name_1  = (TextView)convertView.findViewById(R.id.product_name_1);
						vh.product_price_1 = (TextView)convertView.findViewById(R.id.product_price_1);
						
						convertView.setTag(vh);
					} else
						vh = (ProductViewHold)convertView.getTag();
					
					// getView is only reached when getCount is above zero, so the model is
					// non-null here.
					SgProductListItemModel model = mProductListModel.getItem(position);
					SgImageUtils.displayImage(model.getImage1(), vh.product_image_1, mDisplayImageOptions);
					vh.product_name_1.setText(model.getShowName());
					vh.product_price_1.setText(model.getShowPrice());
					
					return convertView;
				}
			};
		}
	}
	
	/**
	 * Must run before the first loadProductList, because the loader and the handler both call
	 * notifyDataSetChanged on the adapter created here. Mode BOTH enables pull-down, which reloads
	 * page 1, and pull-up, which loads the next page.
	 */
	public void initProductListView() {
		// Init Right - ListView Adapter
		setupProductListAdapter();
		
		mRightList.setAdapter(mProductListAdapter);
		
		// Right - mode  both
		mProductListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Right - OnRefresh 
		mProductListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				loadProductList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Asks for the page after the last one loaded; mPageIndex is updated when a page
				// arrives, not when the request starts.
				loadProductList(mPageIndex + 1);
			}
		});
		
		// Right - List - OnItemClick
		mRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to an item in the merged list, and that item's mpId
				// opens the details screen.
				SgProductListItemModel model = mProductListModel.getItem(position);
				openProduct(model);
			}
		});
	}
	
	/**
	 * Requests one page. mPageIndex is first set to pageIndex - 1, so a failed request leaves the
	 * next pull-up asking for the same page again. For example, after page 2 a pull-up calls this
	 * with 3, mPageIndex stays 2 until page 3 arrives, and then the handler sets it to 3.
	 */
	public void loadProductList(int pageIndex) {
		// Captured for the callback so the handler knows which page a reply belongs to, even if a
		// later call has changed mPageIndex in the meantime.
		final int requestedPage = pageIndex;
		mPageIndex = pageIndex - 1;
		// A fresh search empties the grid at once, before the reply arrives, so old results are
		// not shown under a new query.
		if (pageIndex == 1 && mProductListModel != null) {
			mProductListModel.clear();
			mProductListAdapter.notifyDataSetChanged();
		}
		
		if (mMallProductListService == null)
			mMallProductListService = new SgMallProductListService();
		mMallProductListService.addParam("page", String.valueOf(pageIndex));
		mMallProductListService.addParam("cid", mCategoryId);
		mMallProductListService.addParam("s", mAutoComplete.getText().toString());
		mMallProductListService.addParam("pageSize","10");
		// Both callbacks only post a Message: what 1 carries the page in arg1 on success, and what
		// 2 signals failure. The handler branches on the model's contents, not on what.
		mMallProductListService.loadProductList(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = requestedPage;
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
	 * A Handler built without a Looper binds to the thread that creates the activity, so the list
	 * and adapter are only touched on that thread, whatever thread the service calls back on.
	 */
	private Handler mProductHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			// Stops the pull indicator for every reply, whether it succeeded or not.
			mProductListView.onRefreshComplete();
			if (model == null) 
				SgToast.makeText(SearchActivity.this, "网络异常", 0).show();
			else if (model.error != 0) {
				// A non-zero error code shows the server's dsp text and leaves the list unchanged.
				SgToast.makeText(SearchActivity.this, model.dsp, 0).show();
			} else {
				// The first success creates the list. A page-1 reply clears it again, dropping
				// anything merged after the clear made when the request started.
				if (mProductListModel == null)
					mProductListModel = new SgProductListModel();
				else if (msg.arg1 == 1)
					mProductListModel.clear();
				mPageIndex = msg.arg1;
				// 1.加载到对象中
				SgProductListModel productListModel = (SgProductListModel)model;
				// The reply is cast to a product list model, and its items are appended after
				// those from earlier pages.
				for (int i = 0; i < productListModel.size(); i++)
					mProductListModel.add(productListModel.getItem(i));
				// 2.刷新UI
				mProductListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	//open the new page(product details)
	private void openProduct(final SgProductListItemModel model) {
		post(new Runnable() {
			@Override
			public void run() {
				Intent newIntent = new Intent(SearchActivity.this, ProductDetailsActivity.class);
				newIntent.putExtra("productId", model.mpId);
				startActivity(newIntent);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * View holder stored in each grid cell's tag; getView fills only the _1 views.
	 */
	private class ProductViewHold {
		LinearLayout  left_product_frame;
		ImageView     product_image_1;
		TextView      product_name_1;
		TextView      product_price_1;
		
		LinearLayout  right_product_frame;
		ImageView     product_image_2;
		TextView      product_name_2;
		TextView      product_price_2;
	}
}
