/*
 * Shows the signed-in user's products as a paged pull-to-refresh list, and opens a product's
 * QR-code screen when a row is tapped. The first load (through post) and pull-down call
 * getFirstPage, and pull-up calls getMorePage. Both set mPageIndex and call loadData, which sends
 * token and page to UserPersonalService. Both service callbacks forward the result to dataHandler,
 * which stops the refresh animation, replaces mModel for page 1 or appends to it for later pages,
 * and then refreshes the adapter. mModel and mPageIndex are the state that the adapter, the
 * handler and the paging methods share.
 */
package com.aldalia.songli.personal;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.MyProductListModel;
import com.aldalia.songli.model.MyProductModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class MyProductActivity extends SgActivity {
    protected PullToRefreshListView mPullToRefreshListView;
    private TextView mTitleText;
    protected ListView mListView;
    /**
     * Null until the first successful response; while it is null the adapter reports zero rows, so
     * the ListView never asks for an item.
     */
    private MyProductListModel mModel;

    private BaseAdapter myAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mModel == null ? 0 : mModel.getCount();
        }

        @Override
        public Object getItem(int position) {
            // The ListView calls this only for positions below getCount, so mModel is already set
            // whenever a row exists.
            return mModel.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when the ListView has no recycled row to offer; recycled
                // rows are rebound by the lines below.
                convertView = SgUtil.getView(R.layout.activity_my_product_item, null);
            }
            TextView product_name = (TextView) convertView.findViewById(R.id.product_name);
            TextView profit_text = (TextView) convertView.findViewById(R.id.profit_text);
            MyProductModel data_model = (MyProductModel) this.getItem(position);
            product_name.setText(data_model.productName);
            profit_text.setText(data_model.profit);
            return convertView;
        }

    };
    /**
     * The page last requested: 1 means the response replaces the list, and anything higher means
     * it is appended.
     */
    private int mPageIndex;
    private UserPersonalService mService;
    private Handler dataHandler = new Handler() {
        // Runs on the looper of the thread that built this Handler, which is the activity's
        // creating thread, so touching views here is allowed.
        public void dispatchMessage(Message msg) {
            mPullToRefreshListView.onRefreshComplete();
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(MyProductActivity.this, "网络异常");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(MyProductActivity.this, model.dsp);
            } else {
                MyProductListModel m = (MyProductListModel) model;
                // Example: a pull-up from page 2 sets mPageIndex to 3, so the page-3 list is
                // appended to the rows already shown instead of replacing them.
                if(mPageIndex<=1){
                	mModel = m;
                } else {
                	mModel.addList(m);
                }
                myAdapter.notifyDataSetChanged();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_product);

        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("推广产品");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.product_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page) together.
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
        mListView.setAdapter(myAdapter);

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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by one header row
				openItem(position-1);
			}
        });

    }

    protected void getFirstPage() {
    	mPageIndex = 1;
        loadData();
	}

    protected void getMorePage() {
        // Without a first page there is nothing to append to, and the handler's addList would run
        // on null, so a pull-up before any data falls back to a full reload.
        if (mModel == null) {
            getFirstPage();
            return;
        }
    	mPageIndex++;
        loadData();
	}

	private void loadData() {
    	// The service is created once, lazily, and reused for every page request.
    	if(mService==null)mService =new UserPersonalService();
        mService.addParam("token",  LoginUserBase.getInstance().getToken());
        mService.addParam("page",   String.valueOf(mPageIndex));
        // Both callbacks route through dataHandler so the result is processed on the handler's
        // thread; the handler never reads what=1.
        mService.loadMyProduct(new SgService.OnServiceListener() {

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

	private void openItem(int pos) {
    	// pos arrives already shifted by the click listener. The id is passed under the key
    	// productId, which MyProductQRCodeActivity reads with a default of 0.
    	MyProductModel model = mModel.getItem(pos);
		Intent newIntent = new Intent(this, MyProductQRCodeActivity.class);
		newIntent.putExtra("productId", model.productId);
		startActivity(newIntent);
	}

}
