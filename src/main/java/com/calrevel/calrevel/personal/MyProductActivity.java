/*
 * Shows the signed-in user's products as a paged list, one row per product with its name and
 * profit, loaded through UserPersonalService. Pulling down reloads page 1 and pulling up asks for
 * the next page; both go through loadData, which sends the token and mPageIndex and hands every
 * reply, success or failure, to dataHandler as a Message. When a reply arrives, the handler reads
 * mPageIndex to decide whether to replace mModel or append to it, then refreshes the adapter.
 * Tapping a row opens MyProductQRCodeActivity for that product's id.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.MyProductListModel;
import com.calrevel.calrevel.model.MyProductModel;
import com.calrevel.calrevel.service.UserPersonalService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

/**
 * 我的产品
 */
public class MyProductActivity extends SgActivity {

    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mListView;

    private TextView mTitleText;

    private UserPersonalService mService;
    private MyProductListModel mModel;

    /**
     * One-based page of the latest request: getFirstPage sets it to 1, getMorePage adds one, and
     * dataHandler reads it to choose between replacing and appending.
     */
    private int mPageIndex;


    /**
     * Reads mModel at call time, so assigning or extending mModel and then calling
     * notifyDataSetChanged is enough to redraw the list; with no model yet the list is empty.
     */
    private BaseAdapter myAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mModel == null ? 0 : mModel.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mModel.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list has no recycled view to reuse; the two text views
            // are looked up again on each call because no holder is kept.
            if (convertView == null) {
                convertView = SgUtil.getView(R.layout.activity_my_product_item, null);
            }
            TextView product_name = (TextView) convertView.findViewById(R.id.product_name);
            TextView profit_text = (TextView) convertView.findViewById(R.id.profit_text);

            MyProductModel model = (MyProductModel) getItem(position);
            product_name.setText(model.productName);
            profit_text.setText(model.profit);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_product);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("推广产品");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.product_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(myAdapter);
        // BOTH enables pulling from the top and from the bottom, which OnRefreshListener2 routes
        // to its two separate callbacks below.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMorePage();
            }
        });

        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBack();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                getFirstPage();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                openItem(position - 1);
            }
        });
    }

    protected void getFirstPage() {
        mPageIndex = 1;
        loadData();
    }

    protected void getMorePage() {
        // Nothing has loaded yet, so page one is fetched instead; otherwise the handler would see
        // a page above 1 and call addList on a null mModel.
        if (mModel == null) {
            getFirstPage();
            return;
        }
        // For example, after page 1 has loaded, a pull-up sets the index to 2 and the reply is
        // appended below the rows already shown.
        mPageIndex++;
        loadData();
    }

    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            // Called before the reply is checked, so the refresh indicator stops on errors as well
            // as on success.
            mPullToRefreshListView.onRefreshComplete();
            if (model == null) {
                SgToastUtils.shortToast(MyProductActivity.this, "网络异常");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyProductActivity.this, model.dsp);
            } else {
                MyProductListModel listModel = (MyProductListModel) model;
                // A page 1 reply replaces the whole list, so a pull-down drops any pages appended
                // earlier.
                if (mPageIndex <= 1) {
                    mModel = listModel;
                } else {
                    mModel.addList(listModel);
                }

                myAdapter.notifyDataSetChanged();
            }
        }
    };

    private void loadData() {
        // Created on the first load and reused by later requests.
        if (mService == null) {
            mService = new UserPersonalService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("page", String.valueOf(mPageIndex));

        // Both callbacks post the model unchanged; the handler tells the cases apart by a null
        // model or a nonzero error field, and because it overrides dispatchMessage, msg.what is
        // not read.
        mService.loadMyProduct(new SgService.OnServiceListener() {
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }

            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Receives the list position already shifted past the header and reads the row directly from
     * mModel; the product id travels as the productId extra that MyProductQRCodeActivity reads.
     */
    private void openItem(int pos) {
        MyProductModel model = mModel.getItem(pos);
        Intent newIntent = new Intent(this, MyProductQRCodeActivity.class);
        newIntent.putExtra("productId", model.productId);
        startActivity(newIntent);
    }
}
