/*
 * Lists the user's repair requests page by page in a pull-to-refresh list. Pulling down, and every
 * return to the screen through onResume, reloads page 1, while pulling up requests the next page.
 * loadData sends the token and mPageIndex through ServicePageService.repairList, and both
 * callbacks forward the result to dataHandler. dataHandler ends the refresh animation, shows a
 * toast for a null or failed result, and otherwise replaces mModel for page 1 or appends to it for
 * later pages before refreshing the adapter. Tapping a row opens the detail screen with that row's
 * id, and the title's side button opens the repair form.
 */
package com.aldalia.songli.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.aldalia.songli.model.RepairListItemModel;
import com.aldalia.songli.model.RepairListModel;
import com.aldalia.songli.service.ServicePageService;
import com.ralvovia.sgframelibrary.common.SgImageUtils;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 维修列表
 */
public class ServiceRepairListActivity extends SgActivity {
    private TextView mTitleText; // 标题
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * Page number of the request in flight or last made, starting at 1; dataHandler reads it to
     * choose between replacing and appending.
     */
    private int mPageIndex;
    private ServicePageService mService;
    /**
     * Rows of every page loaded since the last page-1 response; null until the first success,
     * which the adapter treats as an empty list.
     */
    private RepairListModel mModel;

    private BaseAdapter myAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mModel == null ? 0 : mModel.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Only called for positions below getCount, which is 0 while mModel is null, so mModel
            // is non-null here.
            return mModel.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RepairListItemModel model = (RepairListItemModel) getItem(position);
            if (convertView == null) {
                convertView = SgUtil.getView(R.layout.service_repair_list_item, null);
            }
            SimpleDraweeView image1 = (SimpleDraweeView) convertView.findViewById(R.id.image1);
            TextView odd_numbers = (TextView) convertView.findViewById(R.id.odd_numbers);
            TextView state_text = (TextView) convertView.findViewById(R.id.state_text);
            TextView time_text = (TextView) convertView.findViewById(R.id.time_text);
            // Rows are recycled through convertView, so a row without an image clears the
            // controller; otherwise a recycled view would keep showing the previous row's picture.
            if (!TextUtils.isEmpty(model.image1)) {
                SgImageUtils.displayImage(SgServiceConfig.convertPathToAbsolute(model.image1), image1);
                GenericDraweeHierarchy hierarchy = image1.getHierarchy();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            } else {
                image1.setController(null);
            }
            // The id is formatted with %d, so it must be an integral type; id 12 gives a label
            // ending in ":12".
            odd_numbers.setText(String.format("编号:%d", model.id));
            state_text.setText(String.format("状态:%s", model.state));
            time_text.setText(String.format("添加时间:%s", model.addTime));
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_repair_list);

        /**
         * 设置标题
         */
        mTitleText = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("我的报修");
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 页面退出
                onTitleBack();
            }
        });
        /**
         * 设置侧边按钮
         */
        TextView tv = (TextView) findViewById(R.id.common_title_tight_textView);
        tv.setText("报修");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(ServiceRepairListActivity.this, ServiceRepairActivity.class);
                startActivity(newIntent);
            }
        });

        /**
         * 设置列表
         */
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.repair_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // BOTH enables pull-down for a first-page reload and pull-up for the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMorePage();
            }
        });
        mListView.setAdapter(myAdapter);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the refresh header that PullToRefreshListView adds at
                // position 0, so one is subtracted: tapping position 3 opens the model's item 2.
                RepairListItemModel model = mModel.getItem(position-1);
                Intent newIntent = new Intent(ServiceRepairListActivity.this, ServiceRepairDetailsActivity.class);
                newIntent.putExtra("id",model.id);
                startActivity(newIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        // Reloading on every resume means coming back from the repair form or a detail screen
        // shows a fresh page 1, discarding appended pages.
        super.onResume();
        post(new Runnable() {
            @Override
            public void run() {
                loadFirstPage();
            }
        });
    }

    private void loadFirstPage() {
        mPageIndex = 1;
        loadData();
    }

    private void loadMorePage() {
        // A pull-up before any successful load has no list to extend, so it falls back to page 1.
        if (mModel == null) {
            loadFirstPage();
            return;
        }
        // The index is advanced before the request so dataHandler sees the page that was asked
        // for; after pages 1 and 2 are shown, a pull-up sends page 3.
        mPageIndex++;
        loadData();
    }


    private void loadData() {
        // The service is reused across loads; token and page are added again on each request.
        if (mService == null) {
            mService = new ServicePageService();
        }
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.addParam("page", String.valueOf(mPageIndex));
        mService.repairList(new SgService.OnServiceListener() {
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

    /**
     * Bound to the main looper because it is created during activity construction, so list updates
     * happen on the UI thread; every message is handled here whatever its what value.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The refresh is completed first so the pull indicator stops on errors as well as
            // successes.
            mPullToRefreshListView.onRefreshComplete();
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToastUtils.shortToast(ServiceRepairListActivity.this, "网络异常");
            } else if (model.error != 0) {
                SgToastUtils.shortToast(ServiceRepairListActivity.this, model.dsp);
            } else {
                // A page-1 response replaces the list; later pages are appended to the current
                // model.
                if (mPageIndex == 1) {
                    mModel = (RepairListModel) model;
                } else {
                    mModel.addList((RepairListModel) model);
                }
                myAdapter.notifyDataSetChanged();
            }
        }
    };
}
