/*
 * Shows a paged list of articles for the catalog id passed in the launching intent, and opens a
 * tapped article's URL in MyWebViewActivity. Pulling down resets to page 1 and pulling up asks for
 * the next page; both go through loadData, which sends the page number and catalog id to
 * SgArticleService. The service callback posts the result to dataHandler. The handler stops the
 * refresh animation, shows errors as toasts, and either replaces or extends mModel before
 * notifying the adapter. mModel and mPageIndex are state shared by the adapter, the item clicks
 * and the handler.
 */
package com.aldalia.songli.article;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.MyWebViewActivity;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.article.SgArticleItemModel;
import com.ralvovia.sgframelibrary.model.article.SgArticleListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.article.SgArticleService;

public class ArticleActivity extends SgActivity {
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	
	private String mTitle; //标题
	private int mCatalogId; //类目id
	
	private TextView mTitleText; //标题

	/**
	 * Starts at 1 in loadFirstPage and goes up in loadNextPage; the handler reads it to choose
	 * between replacing and appending.
	 */
	private int mPageIndex; //数据页页码
	
	/**
	 * Null until the first successful response, and the adapter reports zero rows while it is
	 * null.
	 */
	private SgArticleListModel mModel; //主数据对象

	/**
	 * Created on the first load and reused by every later request.
	 */
	private SgArticleService mArticleService; //服务对象

	private SgDisplayImageOptions mDisplayImageOptions; //图像加载工具定义
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_article_activity);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down (first page) and pull-up (next page) gestures.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFirstPage();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextPage();
			}
		});

		// A missing catalogId extra gives 0 and a missing title extra gives null.
		if(getIntent()!=null){
			mCatalogId = getIntent().getIntExtra("catalogId", 0);
			mTitle=getIntent().getStringExtra("title");
		}else{
			mCatalogId =0;
			mTitle="文章列表";
		}

		mTitleText = (TextView)findViewById(R.id.titleText);
		mTitleText.setText(mTitle);

		ImageView titleBack = (ImageView)findViewById(R.id.title_back);
		titleBack.setVisibility(View.VISIBLE) ;
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBack();
			}
		});
		mDisplayImageOptions = new SgDisplayImageOptions();

		mListView.setAdapter(myAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position is shifted by one to skip the header row that the pull-to-refresh
				// list puts ahead of the articles.
				SgArticleItemModel article = mModel.getItem(position - 1);
				openWeb(article.title, article.showUrl());
			}
		});
		// The first load is queued with post rather than called directly inside onCreate.
		post(new Runnable() {
			@Override
			public void run() {
				loadFirstPage();
			}
		});
	}
	/*
	 * BaseAdapter适配器
	 */
	private BaseAdapter myAdapter = new BaseAdapter() {

		public int getCount() {
			return mModel == null ? 0:mModel.getCount();
		}

		// Assumes mModel is non-null, which holds for any position below the count that getCount
		// reported.
		public Object getItem(int position) {
			return mModel.getItem(position);
		}


		public long getItemId(int position) {
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold vh;
			// Inflates and caches child lookups only for new rows; recycled rows reuse the
			// ViewHold stored in the tag.
			if (convertView == null) {
				vh = new ViewHold();
				convertView = SgUtil.getView(R.layout.activity_article_item, null);
				vh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.item_title = (TextView) convertView.findViewById(R.id.item_title);
				vh.item_content = (TextView) convertView.findViewById(R.id.item_content);
				vh.item_come_from = (TextView) convertView.findViewById(R.id.item_come_from);
				vh.three_image = (LinearLayout) convertView.findViewById(R.id.three_image);
				vh.item_img1= (ImageView) convertView.findViewById(R.id.item_img1);
				vh.item_img2= (ImageView) convertView.findViewById(R.id.item_img2);
				vh.item_img3= (ImageView) convertView.findViewById(R.id.item_img3);
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}

			SgArticleItemModel item = mModel.getItem(position);

			vh.item_title.setText(item.title);
			vh.item_content.setText(item.summary);
			vh.item_come_from.setText(item.addtime);

			// The count picks the layout: 0 hides both image areas, 1 or 2 shows only the first
			// image in the single slot, and 3 or more shows the first three in the strip while
			// ignoring the rest.
			int iCount =item.getImageCount();
			if(iCount==0){
				//没有图片
				vh.item_img.setVisibility(View.GONE);
				vh.three_image.setVisibility(View.GONE);
			}else if(iCount<3){
				//一张图片
				vh.item_img.setVisibility(View.VISIBLE);
				vh.three_image.setVisibility(View.GONE);
				SgImageUtils.displayImage(item.getImageCount(0),vh.item_img, mDisplayImageOptions);
			}else{
				//多张图片
				vh.item_img.setVisibility(View.GONE);
				vh.three_image.setVisibility(View.VISIBLE);
				//现在只机选3张图片
				SgImageUtils.displayImage(item.getImageCount(0),vh.item_img1, mDisplayImageOptions);
				SgImageUtils.displayImage(item.getImageCount(1),vh.item_img2, mDisplayImageOptions);
				SgImageUtils.displayImage(item.getImageCount(2),vh.item_img3, mDisplayImageOptions);
			}
			return convertView;
		}
	};
	/*
	 * 数据加载
	 */
	/**
	 * 刷新加载第一页
	 */
	public void loadFirstPage(){
		mPageIndex =1;
		loadData();
	}
	/**
	 * 加载下一页
	 */
	public void loadNextPage(){
		// Pulling up before any data has loaded acts as a first-page load, so addList is never
		// reached with a null mModel.
		if (mModel == null) {
			loadFirstPage();
			return;
		}
		mPageIndex++;
		loadData();
	}
	/**
	 * 数据加载
	 */
	public void loadData(){
		if(mArticleService==null){
			mArticleService = new SgArticleService();
		}
		mArticleService.addParam("page", String.valueOf(mPageIndex));
		mArticleService.addParam("cid", String.valueOf(mCatalogId));
		// Both callbacks send what = 1, and the handler tells the outcomes apart only by a null
		// model or a nonzero error field.
		mArticleService.loadList(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}
			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.obj = model;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}
		});
	}
	/**
	 *  服务返回处理
	 */
	private Handler dataHandler = new Handler() {
		// Overrides dispatchMessage, so every message reaches this code whatever its what value.
		// The no-argument Handler is built while the activity is constructed, so these UI updates
		// run on that thread's looper.
		public void dispatchMessage(Message msg) {
			// Completes the refresh before checking the result, so the spinner stops on errors
			// too.
			mPullToRefreshListView.onRefreshComplete();
			SgModel model = (SgModel) msg.obj;
			if (model == null) {
				SgToastUtils.shortToast(ArticleActivity.this, "网络错误");
			}else if (model.error != 0) {
				SgToastUtils.shortToast(ArticleActivity.this, model.dsp);
			}else{
				SgArticleListModel tempModel = (SgArticleListModel)model;
				// Page 1 replaces the list, so a pull-down drops older pages; any later page, e.g.
				// 3, is appended through addList.
				if(mPageIndex==1){
					mModel = tempModel;
				}else{
					mModel.addList(tempModel);
				}
				myAdapter.notifyDataSetChanged();
			}
		};
	};

	private class ViewHold {
		public ImageView item_img;
		public TextView item_title;
		public TextView item_content;
		public TextView item_come_from;
		public LinearLayout three_image;
		public ImageView item_img1;
		public ImageView item_img2;
		public ImageView item_img3;
	}
	/**
	 * 网页打开
	 * @param title
	 * @param url
	 */
	public void  openWeb(String title,String url){
		// Passes the article title and URL as the "title" and "url" extras to the web view screen.
		Intent newIntent = new Intent(this, MyWebViewActivity.class);
		newIntent.putExtra("title",title);
		newIntent.putExtra("url", url);
		startActivity(newIntent);
	}
}
