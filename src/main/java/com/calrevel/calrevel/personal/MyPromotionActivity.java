/*
 * Lists the users the signed-in user has promoted, each row showing a user name and state text,
 * paged through UserPersonalService.loadPromotionList. Pulling down resets mPageIndex to 1 and
 * pulling up advances it. loadData sends the token and page, and every reply goes to dataHandler,
 * which stops the refresh indicator and shows a toast on a null reply or a nonzero error.
 * Otherwise the handler replaces or extends mModel based on mPageIndex. Rows have no click
 * handling on this screen.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.calrevel.calrevel.model.MyPromotionListModel;
import com.calrevel.calrevel.model.MyPromotionModel;
import com.calrevel.calrevel.service.UserPersonalService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

/**
 * 我的推广
 */
public class MyPromotionActivity extends SgActivity {

    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mListView;

    private TextView mTitleText;

    private UserPersonalService mService;
    /**
     * Null until the first successful reply; the adapter reports zero rows until then.
     */
    private MyPromotionListModel mModel;

    /**
     * One-based page of the request in flight, read by the handler when the reply arrives.
     */
    private int mPageIndex;


    /**
     * Builds rows from mModel on demand, so the handler only needs to swap or extend mModel and
     * notify the adapter.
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
            // Reuses the recycled row when there is one and inflates the item layout otherwise.
            if (convertView == null) {
                convertView = SgUtil.getView(R.layout.activity_my_promotion_item, null);
            }
            TextView user_name = (TextView) convertView.findViewById(R.id.user_name);
            TextView state_text = (TextView) convertView.findViewById(R.id.state_text);

            MyPromotionModel model = (MyPromotionModel) getItem(position);
            user_name.setText(model.userName);
            state_text.setText(model.stateText);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_promotion);
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("我的推广");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.promotion_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(myAdapter);
        // BOTH lets the list be pulled at the top for a reload and at the bottom for the next
        // page.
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
    }

    protected void getFirstPage() {
        mPageIndex = 1;
        loadData();
    }

    protected void getMorePage() {
        // Falls back to page one before anything has loaded, so the handler never appends to a
        // null model.
        if (mModel == null) {
            getFirstPage();
            return;
        }
        // For example, with pages 1 and 2 shown, a pull-up requests page 3, and the handler
        // appends it because 3 is above 1.
        mPageIndex++;
        loadData();
    }

    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            // Runs first so the indicator stops whatever the outcome.
            mPullToRefreshListView.onRefreshComplete();
            if (model == null) {
                SgToastUtils.shortToast(MyPromotionActivity.this, "网络异常");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyPromotionActivity.this, model.dsp);
            } else {
                MyPromotionListModel listModel = (MyPromotionListModel) model;
                // A reply for page 1 replaces all rows, dropping any pages appended earlier.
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
        // Created on the first load and kept for later pages.
        if (mService == null) {
            mService = new UserPersonalService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("page", String.valueOf(mPageIndex));

        // Success and failure post the model the same way; dispatchMessage is overridden, so
        // msg.what is never read.
        mService.loadPromotionList(new SgService.OnServiceListener() {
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
}
