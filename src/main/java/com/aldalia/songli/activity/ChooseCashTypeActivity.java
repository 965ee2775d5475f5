/*
 * Lists the cash-receiving methods returned for the app's token and lets the user pick one, with
 * the method whose id came in the "id" extra preselected. loadData fetches the list from onCreate
 * and signals mHandler with 1 on success or -1 on any failure. setData flags the preselected row,
 * wraps the list adapter and records taps in mDataChoose. The title bar's right button returns the
 * tapped method under the "type" extra with RESULT_OK.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.baserecyclerview.WrapAdapter;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.ChooseCashTypeListAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.CashTypeEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.List;

public class ChooseCashTypeActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = "CashTypeListActivity";
    private MyApp myApp;
    private RecyclerView mRecyclerView;
    private List<CashTypeEntity.NodesBean> mData;
    private ChooseCashTypeListAdapter mAdapter;
    private WrapAdapter<ChooseCashTypeListAdapter> mWrapAdapter;
    /**
     * The methodId to preselect. It is -1 when the caller passes none, which flags no row unless
     * some method has that id.
     */
    private int id = -1;//默认支付方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = ((MyApp) getApplication());
        id = getIntent().getIntExtra("id", -1);
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this,  R.color.red_text));
        titleBar.setTitleText("选择收款方式");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.IsShowRightTextView(true);
        titleBar.setRightTextColor(ContextCompat.getColor(this,  R.color.red_text));
        titleBar.setRightText("确定");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDataChoose is set only by a tap. Confirming without a tap, even with a
                // preselected row, finishes without calling setResult, so the caller sees
                // RESULT_CANCELED.
                if (mDataChoose != null) {
                    Intent intent = new Intent();
                    intent.putExtra("type", mDataChoose);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.cash_type_list_activity);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void loadData() {
        // Only a parsed, successful, non-null entity stores its nodes and sends 1. An unparsable
        // response, a failed result, a null entity or a network error each send -1.
        UserApi.getCashTypeList(myApp.getToken(), new RequestListener() {
            @Override
            public void requestSuccess(String URL) {
                Log.i(TAG, URL);
                ResultEntity result = parseResult(URL);
                if (result == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type type = new TypeToken<CashTypeEntity>() {
                        }.getType();
                        CashTypeEntity entity = (CashTypeEntity) parseData(URL, type);
                        if (entity == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortToast(R.string.data_fail);
                        } else {
                            mData = entity.nodes;
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        String error = result.getError();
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

    @Override
    public void setData() {
        // Flags each row whose methodId equals id. With id 3 and methodIds 1, 3, 5, only the
        // second row gets isChoose 1. Duplicate ids would all be flagged, and the default -1 flags
        // none.
        int len = mData.size();
        for (int i = 0; i < len; i++) {
            CashTypeEntity.NodesBean bean = mData.get(i);
            if (bean.methodId == id) {
                bean.isChoose = 1;
            }
        }
        mAdapter = new ChooseCashTypeListAdapter(this, mData);
        mWrapAdapter = new WrapAdapter<>(mAdapter);
        mWrapAdapter.adjustSpanSize(mRecyclerView);
        mRecyclerView.setAdapter(mWrapAdapter);
        // Clicks are wired on the inner adapter, but the RecyclerView holds the wrapper, so the
        // redraw below goes through getAdapter().
        mAdapter.setOnItemClickListener(new ChooseCashTypeListAdapter.OnItemClickListener() {
            @Override
            public void onChooseListener(int oldPosition, int position) {
                // Clears the old row before marking the new one, so only one flag stays set; when
                // oldPosition equals position, that row ends at 1. The whole list is redrawn
                // because two rows change.
                mData.get(oldPosition).isChoose = 0;
                mData.get(position).isChoose = 1;
                mDataChoose = mData.get(position);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Stays null until a row is tapped, then holds that row's bean for the confirm button.
     */
    private CashTypeEntity.NodesBean mDataChoose;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
