/*
 * Shows the signed-in user's promotion records in a paged pull-to-refresh list of user names and
 * state texts. The first load (through post) and pull-down call getFirstPage, and pull-up calls
 * getMorePage. Both set mPageIndex and call loadData, which requests that page from
 * UserPersonalService. Both service callbacks forward to dataHandler, which ends the refresh
 * animation and rolls the page index back on failure. On success it replaces mModel for page 1 or
 * appends to it. mModel and mPageIndex are shared by the paging methods, the handler and the
 * adapter.
 */
package com.aldalia.songli.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.MyPromotionListModel;
import com.aldalia.songli.model.MyPromotionModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class MyPromotionActivity extends SgActivity {
    protected PullToRefreshListView mPullToRefreshListView;
    private TextView mTitleText;
    protected ListView mListView;
    /**
     * Null before the first successful load, which getCount turns into an empty list.
     */
    private MyPromotionListModel mModel;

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
            if (convertView == null) {
                convertView = SgUtil.getView(R.layout.activity_my_promotion_item, null);
            }
            TextView user_name = (TextView) convertView.findViewById(R.id.user_name);
            TextView state_text = (TextView) convertView.findViewById(R.id.state_text);
            // Each row is bound to the model's userName and stateText; the cast relies on the list
            // holding MyPromotionModel items.
            MyPromotionModel data_model = (MyPromotionModel) this.getItem(position);
            user_name.setText(data_model.userName);
            state_text.setText(data_model.stateText);
            return convertView;
        }

    };
    /**
     * The requested page; values above 1 make the handler append rather than replace.
     */
    private int mPageIndex;
    private UserPersonalService mService;
    private Handler dataHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            mPullToRefreshListView.onRefreshComplete();
            SgModel model = (SgModel) msg.obj;
            // Undoes getMorePage's increment when a later page fails, so the next pull-up asks for
            // the same page. Example: on page 2, a pull-up sets 3 and the request fails; the index
            // goes back to 2, and the next pull-up requests 3 again. Page 1 is never decremented.
            if ((model == null || model.error != 0) && mPageIndex > 1) {
                mPageIndex--;
            }
            if (model == null) {
                SgToastUtils.shortToast(MyPromotionActivity.this, "网络异常");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyPromotionActivity.this, model.dsp);
            } else {
                MyPromotionListModel m = (MyPromotionListModel) model;
                // Page 1 replaces the whole list, which is how a pull-down discards the pages
                // appended earlier.
                if(mPageIndex<=1){
                	mModel = m;
                } else {
                	// Appending needs the mModel set by an earlier page-1 response.
                	mModel.addList(m);
                }
                myAdapter.notifyDataSetChanged();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_promotion);

        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("我的推广");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.promotion_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The adapter is attached before any data arrives and reports zero rows until mModel is
        // set.
        mListView.setAdapter(myAdapter);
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
    	// Incremented before the request is sent; the handler rolls it back if that request fails.
    	mPageIndex++;
        loadData();
	}

	private void loadData() {
    	if(mService==null)mService =new UserPersonalService();
        mService.addParam("token",  LoginUserBase.getInstance().getToken());
        mService.addParam("page",   String.valueOf(mPageIndex));
        // Both outcomes go to dataHandler, which tells success from failure by the model and not
        // by the callback.
        mService.loadPromotionList(new SgService.OnServiceListener() {

            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                dataHandler.sendMessage(msg);
            }
        });
    }

}
