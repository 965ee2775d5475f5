/*
 * Lists the user's withdrawal accounts in a RecyclerView and lets them add or delete entries. The
 * list is fetched on every onResume, so returning from AddCashTypeActivity1 refetches it. The
 * parsed nodes are stored in mData, which setData wraps in a CashTypeListAdapter inside a
 * WrapAdapter. Deleting asks for confirmation and sends a delete request for that entry's
 * methodId. On success, the matching entry is removed from mData locally.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.ll.libraryll.dialog.AlertDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.CashTypeListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.CashTypeEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.List;

public class CashTypeListActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "CashTypeListActivity";

    private MyApp myApp;

    /**
     * Null until the first successful load. The delete confirmation and delCashType both index
     * into it.
     */
    private List<CashTypeEntity.NodesBean> mData;

    private RecyclerView mRecyclerView;
    private CashTypeListAdapter mAdapter;
    /**
     * This wrapper, not mAdapter, is the adapter set on the RecyclerView.
     */
    private WrapAdapter<CashTypeListAdapter> mWrapAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();
    }

    /**
     * Reloads every time the screen comes to the foreground, including the first time, which is
     * why onCreate does not call loadData.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("我的帐号");

        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setRightText("添加");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CashTypeListActivity.this, AddCashTypeActivity1.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.cash_type_list_activity);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // A vertical, non-reversed list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void loadData() {
        UserApi.getCashTypeList(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                Log.i(TAG, data);

                ResultEntity result = parseResult(data);
                if (result == null) {//请求失败
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                }else {
                    if (result.isSuccess()) {//请求成功
                        Type type = new TypeToken<CashTypeEntity>() {
                        }.getType();

                        CashTypeEntity entity = (CashTypeEntity) parseData(data, type);
                        if (entity == null) {//解析失败
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            // The whole node list replaces mData, even when it is empty.
                            mData = entity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }

                    } else {//请求失败
                        result.getError();
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * Builds new adapters on every call, so each reload rebinds the list and registers the delete
     * listener again.
     */
    @Override
    public void setData() {
        mAdapter = new CashTypeListAdapter(this, mData);

        mWrapAdapter = new WrapAdapter<>(mAdapter);
        mWrapAdapter.adjustSpanSize(mRecyclerView);
        mRecyclerView.setAdapter(mWrapAdapter);

        mAdapter.setOnEditClickListener(new CashTypeListAdapter.OnEditClickListener() {
            @Override
            public void onDelListener(final int position) {
//                为了避免误删，删除时弹出确认框
                final AlertDialog dialog = new AlertDialog(CashTypeListActivity.this);
                dialog.builder();
                dialog.setMsg("确定删除吗？");
                dialog.setNegativeButton("我点错了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved when "确定删除" is tapped, so the id comes from
                        // whatever mData holds at that moment.
                        delCashType(mData.get(position).methodId);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * methodId is final so the response callback can match it after the request completes.
     */
    private void delCashType(final int methodId) {
        UserApi.delCashType(myApp.getToken(), methodId, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                Log.i(TAG, data);

                ResultEntity result = parseResult(data);
                if (result == null) {//请求失败
                    showShortImageToast(R.string.data_fail);
                }else {
                    if (result.isSuccess()) {//请求成功
                        // This removes the same entry that was confirmed instead of reloading the
                        // list. The wrapper set on the RecyclerView is then notified, so the row
                        // disappears.
                        for (int i = 0; i < mData.size(); i++) {
                            // Only the first entry with this id is removed. If none matches, the
                            // list is unchanged but the adapter is still notified.
                            if (mData.get(i).methodId == methodId) {
                                mData.remove(i);
                                break;
                            }
                        }
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    } else {//请求失败
                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
