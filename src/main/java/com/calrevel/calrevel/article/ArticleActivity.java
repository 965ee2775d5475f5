/*
 * Shows a paged list of articles for one catalog and opens a tapped article in the web view
 * screen. onCreate reads the catalog id and title from the launching intent, wires the list to
 * myAdapter, and posts loadFirstPage. loadData sends the page and cid values to the article
 * service, and both of its callbacks hand the returned model to dataHandler. The handler either
 * replaces mModel or appends to it, then tells the adapter to redraw each row from mModel with
 * zero, one or three images. mPageIndex is shared state: it is set before a request and read again
 * when that response is handled, which decides between replacing and appending.
 */
package com.calrevel.calrevel.article;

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

import com.calrevel.calrevel.MyWebViewActivity;
import com.calrevel.calrevel.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private TextView mTitleText;

    // 当前页
    private int mPageIndex;
    /**
     * Shown in the title bar; it stays null when the intent carries no "title" extra.
     */
    private String mTitle;
    // 类型
    private int mCatalogId;
    /**
     * Backing data for the adapter. It is null until the first successful response, and getCount
     * reports zero rows until then.
     */
    private SgArticleListModel mModel;
    /**
     * Created lazily on the first loadData call and reused for every later page request.
     */
    private SgArticleService mArticleService;
    private SgDisplayImageOptions mDisplayImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_article_activity);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.article_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        if (getIntent() != null) {
            // getIntExtra returns 0 when the launching intent has no "catalogId", so such a launch
            // requests catalog 0.
            this.mCatalogId = this.getIntent().getIntExtra("catalogId", 0);
            this.mTitle = this.getIntent().getStringExtra("title");
        }
        else {
            this.mCatalogId = 0;
            this.mTitle = "文章列表";
        }
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText(mTitle);

        final ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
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
                // The click position is shifted down by one before indexing the model, so list
                // position 1 opens model item 0.
                SgArticleItemModel model = mModel.getItem(position - 1);
                openWeb(model.title, model.showUrl());
            }
        });

        // Posting defers the first request until onCreate has returned and the list and adapter
        // are in place.
        post(new Runnable() {

            @Override
            public void run() {
                loadFirstPage();
            }
        });
    }

    public void loadFirstPage() {
        // Page 1 is the value dataHandler checks to replace the list instead of appending to it.
        this.mPageIndex = 1;
        loadData();
    }

    public void loadNextPage() {
        // For example, after page 1 has loaded this requests page 2, and its items are appended to
        // mModel when they arrive.
        mPageIndex = this.mPageIndex + 1;
        loadData();
    }

    public void loadData() {
        if (mArticleService == null) {
            mArticleService = new SgArticleService();
        }
        // Both values are sent as strings, for example page "2" and cid "5".
        mArticleService.addParam("page", String.valueOf(mPageIndex));
        mArticleService.addParam("cid", String.valueOf(mCatalogId));
        // Success and failure both post what=1 with the model. The handler never reads what; it
        // tells the outcomes apart by a null model or a nonzero error code.
        mArticleService.loadList(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel model) {
                // Passing the model through dataHandler moves the adapter update onto the looper
                // thread the handler was created on with the activity.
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

    private BaseAdapter myAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mModel == null ? 0 : mModel.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Indexes mModel directly. The list only asks for positions below getCount, which is
            // zero while mModel is null.
            return mModel.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold vh;
            // A new row inflates the layout and stores its child views in a ViewHold tag; recycled
            // rows reuse that tag and skip the findViewById lookups.
            if (convertView == null) {
                vh = new ViewHold();
                convertView = SgUtil.getView(R.layout.activity_article_item, null);
                vh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
                vh.item_title = (TextView) convertView.findViewById(R.id.item_title);
                vh.item_content = (TextView) convertView.findViewById(R.id.item_content);
                vh.item_come_from = (TextView) convertView.findViewById(R.id.item_come_from);
                vh.three_image = (LinearLayout) convertView.findViewById(R.id.three_image);
                vh.item_img1 = (ImageView) convertView.findViewById(R.id.item_img1);
                vh.item_img2 = (ImageView) convertView.findViewById(R.id.item_img2);
                vh.item_img3 = (ImageView) convertView.findViewById(R.id.item_img3);
                convertView.setTag(vh);
            }
            else {
                vh = (ViewHold) convertView.getTag();
            }

            SgArticleItemModel model = mModel.getItem(position);

            vh.item_title.setText(model.title);
            vh.item_content.setText(model.summary);
            vh.item_come_from.setText(model.addtime);

            // The image count picks the layout: 0 hides both image areas, 1 shows the single
            // image, and 3 shows the three-image strip. Any other count leaves both areas as the
            // recycled row last set them.
            int imageCount = model.getImageCount();
            if (imageCount == 0) {
                vh.item_img.setVisibility(View.GONE);
                vh.three_image.setVisibility(View.GONE);
            }
            else if (imageCount == 1) {
                vh.item_img.setVisibility(View.VISIBLE);
                vh.three_image.setVisibility(View.GONE);
                // getImageCount(0) supplies the value displayImage loads into the single image
                // view.
                SgImageUtils.displayImage(model.getImageCount(0), vh.item_img, mDisplayImageOptions);
            }
            else if (imageCount == 3) {
                vh.item_img.setVisibility(View.GONE);
                vh.three_image.setVisibility(View.VISIBLE);
                // Indexes 0, 1 and 2 fill the three strip images from left to right as declared in
                // the holder.
                SgImageUtils.displayImage(model.getImageCount(0), vh.item_img1, mDisplayImageOptions);
                SgImageUtils.displayImage(model.getImageCount(1), vh.item_img2, mDisplayImageOptions);
                SgImageUtils.displayImage(model.getImageCount(2), vh.item_img3, mDisplayImageOptions);
            }

            return convertView;
        }
    };

    /**
     * Overriding dispatchMessage handles every message sent here, whatever its what value, before
     * the default routing to handleMessage.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                // A null model is treated as a network failure, and the list is left unchanged.
                SgToastUtils.shortToast(ArticleActivity.this, "网络错误");
                return;
            }
            if (model.error != 0) {
                // For a nonzero error, the server's dsp text is toasted and mModel is kept.
                SgToastUtils.shortToast(ArticleActivity.this, model.dsp);
            }
            else {
                SgArticleListModel m = (SgArticleListModel) model;
                // mPageIndex is read when the response is handled, not when the request was sent.
                if (mPageIndex == 1) {
                    mModel = m;
                }
                else {
                    mModel.addList(m);
                }
                // Needed so the list calls getCount and getView again against the new or extended
                // mModel.
                myAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Holds one row's child views so getView can refill a recycled row without searching for them
     * again.
     */
    private class ViewHold {
        public TextView item_title;
        public TextView item_content;
        public TextView item_come_from;
        public ImageView item_img;
        public LinearLayout three_image;
        public ImageView item_img1;
        public ImageView item_img2;
        public ImageView item_img3;
    }

    /**
     * Passes the title and URL as the "title" and "url" extras that the web view screen is started
     * with.
     */
    public void openWeb(String title, String url) {
        Intent newIntent = new Intent(this, MyWebViewActivity.class);
        newIntent.putExtra("title", title);
        newIntent.putExtra("url", url);
        startActivity(newIntent);
    }
}
