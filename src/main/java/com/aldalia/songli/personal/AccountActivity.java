/*
 * Shows the user's balance and a paged, pull-to-refresh list of withdrawal records. loadAccount
 * runs first, and its result reaches handleAccount through message 1. On success the balance is
 * shown and page 1 is scheduled. Each page request goes through loadData, whose result reaches
 * handleList through message 2; handleList replaces or extends mModel, which the adapter reads. An
 * error code of 1 opens login for result, and returning from the withdrawal screen reloads the
 * balance, which in turn reloads page 1.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.model.AccountModel;
import com.aldalia.songli.model.WithdrawCashListItemModel;
import com.aldalia.songli.model.WithdrawCashListModel;
import com.aldalia.songli.service.UserPersonalService;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

public class AccountActivity extends SgActivity {
    private LayoutInflater mLayoutInflater;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mList;
    /**
     * The 1-based page most recently requested. handleList steps it back when a later page fails.
     */
    private int mPageIndex;
    /**
     * One service object is created on first use and reused for the account call and for every
     * page call.
     */
    private UserPersonalService mService;
    /**
     * Holds every page loaded so far, or null until the first page succeeds.
     */
    private WithdrawCashListModel mModel;

    /**
     * Both outcomes of each service call are posted here, so the views are updated on the thread
     * that created the activity. The what value chooses the handler: 1 for the account, 2 for the
     * list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The normal message handling runs first, then the message is routed by its what
            // value.
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                handleAccount((SgModel) msg.obj);
            } else if (msg.what == 2) {
                handleList((SgModel) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        mLayoutInflater = LayoutInflater.from(this);

        TextView tv = (TextView) findViewById(R.id.titleText);
        tv.setText("账户余额");

        ImageView title_back = (ImageView) findViewById(R.id.title_back);
        setTitleBack(title_back);

        Button btn = (Button) findViewById(R.id.titleRightButton);
        btn.setText("银行卡");
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankList();
            }
        });

        Button btn1 = (Button) findViewById(R.id.withdraw_btn);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithdraw();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mylistview);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mylistview);
        mList = mPullToRefreshListView.getRefreshableView();
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadNextPage();
            }
        });

        mList.setAdapter(myAdapter);
        mList.setDivider(null);
        // Only the account is requested here. The list waits until handleAccount gets a successful
        // result.
        loadAccount();
    }

    private void handleList(SgModel model) {
        // The refresh indicator is stopped before the checks, so it also stops on failure.
        mPullToRefreshListView.onRefreshComplete();
        if (model == null || model.error != 0) {
            // Example: if page 3 fails, mPageIndex drops back to 2, so the next pull-up asks for
            // page 3 again. A failed page 1 leaves the index at 1.
            if (mPageIndex > 1) {
                mPageIndex--;
            }
            return;
        }

        // Page 1 replaces any earlier data. Later pages are appended to the existing model.
        if (mPageIndex == 1) {
            mModel = (WithdrawCashListModel) model;
        } else {
            mModel.addList((WithdrawCashListModel) model);
        }
        myAdapter.notifyDataSetChanged();
    }

    private void loadAccount() {
        if (mService == null) {
            mService = new UserPersonalService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.loadAccount(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                // A failure uses the same what value as success, so handleAccount tells them apart
                // only by a null model or its error field.
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void handleAccount(SgModel model) {
        if (model == null) {
            SgToastUtils.shortToast(this, "网络异常");
        } else if (model.error == 1) {
            // Error code 1 leads to the login screen rather than a toast.
            goLogin();
        } else if (model.error != 0) {
            SgToastUtils.shortToast(this, model.dsp);
        } else {
            AccountModel am = (AccountModel) model;
            TextView tv = (TextView) findViewById(R.id.balance_value);
            tv.setText("￥" + am.balance);

            // The first page is requested only after a successful balance result, through post
            // with a delay argument of 200.
            post(new Runnable() {
                @Override
                public void run() {
                    loadFirstPage();
                }
            }, 200);
        }
    }

    private void bankList() {
        Intent intent = new Intent(this, BankListActivity.class);
        startActivity(intent);
    }

    private void openWithdraw() {
        Intent intent = new Intent(this, WithdrawCashActivity.class);
        // Request code 1002 is checked in onActivityResult to reload the balance.
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadFirstPage() {
        mPageIndex = 1;
        loadData();
    }

    private void loadNextPage() {
        // If no page has loaded yet, a pull-up acts as a first-page load instead of skipping
        // ahead.
        if (mModel == null) {
            loadFirstPage();
            return;
        }
        mPageIndex++;
        loadData();
    }

    private void loadData() {
        if (mService == null) {
            mService = new UserPersonalService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("page", String.valueOf(mPageIndex));
        mService.loadWithdrawCashList(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("hasResult", 1);
        // Request code 1005 lets onActivityResult reload the account after a successful login.
        startActivityForResult(intent, 1005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1005) {
            // RESULT_OK repeats the account load. Any other result shows a toast and closes the
            // screen after a delay argument of 300.
            if (resultCode == RESULT_OK) {
                loadAccount();
            } else {
                SgToastUtils.shortToast(this, "登录失败");
                post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        } else {
            // The balance reloads whatever result the withdrawal screen returns, and a successful
            // reload also refreshes page 1.
            if (requestCode == 1002) {
                loadAccount();
            }
            // The superclass sees only results with codes other than 1005.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    private BaseAdapter myAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // The count is 0 until a page arrives, so getItem is never asked for a row while
            // mModel is null.
            return mModel == null ? 0 : mModel.getCount();
        }

        @Override
        public Object getItem(int i) {
            return mModel.getItem(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            WithdrawCashListItemModel model = (WithdrawCashListItemModel) getItem(i);

            // A recycled row view is reused, and only a new row is inflated.
            if (view == null) {
                view = mLayoutInflater.inflate(
                        R.layout.item_withdraw_cash_list, null);
            }

            TextView addItem = (TextView) view.findViewById(R.id.addtime_tv);
            TextView stateItem = (TextView) view
                    .findViewById(R.id.state_tv);
            TextView methodName = (TextView) view
                    .findViewById(R.id.method_name_tv);
            TextView accountInfo = (TextView) view
                    .findViewById(R.id.account_info_tv);


            addItem.setText(model.addTime);
            stateItem.setText(model.stateText);
            methodName.setText(model.methodName);
            accountInfo.setText(model.showAccountInfo());

            return view;
        }
    };


}
