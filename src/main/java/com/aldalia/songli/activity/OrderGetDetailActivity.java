/*
 * Shows one present-claim order and lets the user delete it when its state is 2. The order is
 * fetched by the number passed in the "orderNo" intent extra. loadData calls
 * UserApi.getGetOrderDetail with the app token and that number, parses the reply into
 * MyGetPresentDetailEntity and stores it in mData. setData copies mData's fields into the text
 * views and lists mData.manifest, with each row opening PresentDetailActivity for its productID.
 * The delete button depends on mData already being set when initHeaderView runs, and delGetPresent
 * sends mData.orderNo rather than the intent extra.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.GetDetailAdapter;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.MyGetPresentDetailEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.MyListView;

import java.lang.reflect.Type;

public class OrderGetDetailActivity extends BaseActivity implements View.OnClickListener {
    private String TAG="OrderGetDetailActivity";
    private TextView tvOrderNo,tvOrderState,tvExpress,tvExpressNum,tvGetName,tvGetPhone,tvGetAddress;
    private MyListView mListView;
    private String orderNo;
    private GetDetailAdapter mAdapter;
    private MyGetPresentDetailEntity mData;
    private MyApp myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp= (MyApp) getApplication();
        // getStringExtra gives null when the caller set no "orderNo" extra, and that value is sent
        // as is by loadData.
        orderNo=getIntent().getStringExtra("orderNo");
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("领取详情");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The delete action is added only if mData is already loaded and its state equals 2 at the
        // moment this runs. Otherwise the title bar keeps just the back button.
        if(mData!=null) {
            if (mData.state == 2) {
                titleBar.IsShowRightTextView(true);
                titleBar.setRightTextColor(ContextCompat.getColor(this, R.color.red_text));
                titleBar.setRightText("删除");
                titleBar.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delGetPresent();
                    }
                });
            }
        }
    }

    private void delGetPresent() {
        // The progress dialog is dismissed in both the success and the error callback, so it ends
        // with any reply.
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();

        // The number sent comes from the loaded detail, not from the intent extra read in
        // onCreate.
        UserApi.delGetPresent(myApp.getToken(), mData.orderNo, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                dialog.dismiss();
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (result.isSuccess()) {
                    // A successful delete closes the screen; an error result leaves it open with
                    // the dialog gone.
                    finish();
                } else {
                    String errorMsg=result.getError();
                }
            }
            @Override
            public void requestError(VolleyError e) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.order_get_detail_activity);
        mListView= (MyListView) findViewById(R.id.listView);
        tvOrderNo= (TextView) findViewById(R.id.tv_order_no);
        tvOrderState= (TextView) findViewById(R.id.tv_order_state);
        tvExpress= (TextView) findViewById(R.id.tv_express);
        tvExpressNum= (TextView) findViewById(R.id.tv_express_order_no);
        tvGetName= (TextView) findViewById(R.id.tv_get_name);
        tvGetPhone= (TextView) findViewById(R.id.tv_get_phone);
        tvGetAddress= (TextView) findViewById(R.id.tv_get_address);
    }

    @Override
    public void loadData() {
        // Each failure path sends -1 to mHandler, while success stores the parsed entity in mData
        // and sends 1.
        UserApi.getGetOrderDetail(myApp.getToken(), orderNo, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                Log.i(TAG, json);
                ResultEntity result = parseResult(json);
                if (result == null) {
                    mHandler.sendEmptyMessage(-1);
                    showShortImageToast(R.string.data_fail);
                } else if (result.isSuccess()) {
                    Type type=new TypeToken<MyGetPresentDetailEntity>(){}.getType();
                    MyGetPresentDetailEntity entity= parseData(json,type);

                    if (entity==null) {
                        mHandler.sendEmptyMessage(-1);
                        showShortToast(R.string.data_fail);
                    } else {
                        mData=entity;
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    String errorMsg=result.getError();
                    mHandler.sendEmptyMessage(-1);
                }
            }
            @Override
            public void requestError(VolleyError e) {
                mHandler.sendEmptyMessage(-1);
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    @Override
    public void setData() {
        // Every field is read straight from mData, so this needs loadData's success path to have
        // set it first.
        tvOrderNo.setText(mData.orderNo);
        tvOrderState.setText(mData.stateText);
        tvExpress.setText(mData.logisticsCompany);
        tvExpressNum.setText(mData.logisticsNumber);
        tvGetName.setText(mData.consignee);
        tvGetPhone.setText(mData.phone);
        tvGetAddress.setText(mData.address);

        // The adapter lists mData.manifest, and a clicked position indexes that same list to pick
        // the productID passed under "id".
        mAdapter=new GetDetailAdapter(this,mData.manifest);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(OrderGetDetailActivity.this,PresentDetailActivity.class);
                intent.putExtra("id",mData.manifest.get(position).productID);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks routed here do nothing.
        switch (v.getId()){
        }
    }
}
