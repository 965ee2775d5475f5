/*
 * Lets the user pick a payment method for one order and then starts that payment. onCreate reads
 * the order number from the launching intent and calls loadData, which fetches the available
 * methods and, on success, stores them in mData so setData can bind them to the list and to the
 * order and amount labels. Choosing a row records its payId, and the submit button dispatches on
 * it: 2 opens PayBalanceActivity for a result, 3 fetches a token and hands it to AlipayApi, and 4
 * fetches signed fields and sends a WeChat PayReq. A static reference to the live instance lets
 * other code close it through finishActivity.
 */
package com.aldalia.songli.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.adapter.PayListAdapter;
import com.aldalia.songli.alipay.AlipayApi;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.AlipayEntity;
import com.aldalia.songli.entity.PayListEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.entity.WXPayEntity;
import com.aldalia.songli.volley.RequestListener;
import com.aldalia.songli.widget.MyListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "PayActivity";
    private PayListAdapter mAdapter;
    private TextView tvOrderNo, tvMoney;
    private MyListView mListView;
    private Button btnPay;
    private String orderNo;
    private PayListEntity mData;
    private MyApp myApp;
    /**
     * payId stays 0 until a row is chosen; onClick treats any value other than 2, 3 or 4 as no
     * choice and shows a toast instead of paying.
     */
    private int payId = 0;//2余额，3支付宝，4微信
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so a newer PayActivity is not dropped when an older one is destroyed after it.
     */
    public static PayActivity payActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payActivity = this;
        myApp = (MyApp) getApplication();
        String[] mPermissionList = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS};
        // The permissions are requested every time the screen is created. The request is
        // asynchronous and loadData is called right after it, so loading does not wait for the
        // user's answer.
        ActivityCompat.requestPermissions(this, mPermissionList, 100);
        // If the extra is missing, orderNo is null; it is still sent as is with every request and
        // shown in tvOrderNo.
        orderNo = getIntent().getStringExtra("orderNo");
        loadData();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("去支付");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        this.setContentView(R.layout.pay_activity);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        mListView = (MyListView) findViewById(R.id.listView);
        btnPay = (Button) findViewById(R.id.btn_submit);
        assert btnPay != null;
        btnPay.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Two checks guard the response: a null from parseResult means the envelope could not be
        // read, and a null from parseData means the body did not map to PayListEntity. Each of
        // these failures, a failed flag and a network error all send -1 to mHandler.
        UserApi.getPayList(myApp.getToken(), orderNo, new RequestListener() {//得到数据
                    @Override
                    public void requestSuccess(String result) {
                        Log.i(TAG, result);
                        ResultEntity er = parseResult(result);
                        if (er == null) {
                            mHandler.sendEmptyMessage(-1);
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (er.isSuccess()) {
                            Type type = new TypeToken<PayListEntity>() {
                            }.getType();
                            PayListEntity lr = (PayListEntity) parseData(result, type);
                            if (lr == null) {
                                mHandler.sendEmptyMessage(-1);
                                showShortToast(R.string.data_fail);
                                return;
                            }
                            // mData is assigned before message 1 is posted, so whatever handles
                            // that message can read the new list.
                            mData = lr;
                            mHandler.sendEmptyMessage(1);
                        } else {
                            er.getError();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void requestError(VolleyError arg0) {
                        mHandler.sendEmptyMessage(-1);
                        showShortImageToast(R.string.load_result_fail);
                    }
                }
        );
    }

    @Override
    public void setData() {
        // Dereferences mData, so this relies on loadData having stored a list first.
        mAdapter = new PayListAdapter(this, mData.nodes);
        mListView.setAdapter(mAdapter);
        tvOrderNo.setText(orderNo);
        tvMoney.setText("￥" + mData.payMoney);
        //点击list中的选择按钮
        mAdapter.setOnItemClickListener(new PayListAdapter.OnItemClickListener() {
            @Override
            public void onChooseListener(int oldPosition, int position) {
                // The old row is cleared before the new row is set. If oldPosition equals position, the
                // row still ends up chosen because the set comes second.
                mData.nodes.get(oldPosition).isChoose = 0;
                mData.nodes.get(position).isChoose = 1;
                // The chosen row's payId is the value onClick later dispatches on.
                payId = mData.nodes.get(position).payId;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                if (payId == 2) {//余额支付
                    Intent intent = new Intent(PayActivity.this, PayBalanceActivity.class);
                    intent.putExtra("orderNo", orderNo);
                    intent.putExtra("id", payId);
                    // Request code 1 is matched in onActivityResult, where returned data closes
                    // this screen with RESULT_OK.
                    startActivityForResult(intent, 1);
                } else if (payId == 3) {//支付宝支付
                    PayByAlipay(payId);
                } else if (payId == 4) {//微信支付
                    PayByWX(payId);
                } else {
                    showShortImageToast("请选择支付方式");
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void PayByAlipay(int payId) {//支付宝支付
        // The dialog is dismissed first in both callbacks, so every early return below still
        // leaves it closed.
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.payByAlipay(myApp.getToken(), orderNo, payId, new RequestListener() {//得到数据
                    @Override
                    public void requestSuccess(String result) {
                        dialog.dismiss();
                        Log.i(TAG, result);
                        ResultEntity er = parseResult(result);
                        if (er == null) {
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (er.isSuccess()) {
                            Type type = new TypeToken<AlipayEntity>() {
                            }.getType();
                            AlipayEntity lr = (AlipayEntity) parseData(result, type);
                            if (lr == null) {
                                showShortToast(R.string.data_fail);
                                return;
                            }
                            // Only payToken is taken from the response; AlipayApi receives this
                            // activity and the token, and pay() starts the payment.
                            AlipayApi alipayApi=new AlipayApi(PayActivity.this,lr.payToken);
                            alipayApi.pay();
                        } else {
                            er.getError();
                        }
                    }

                    @Override
                    public void requestError(VolleyError arg0) {
                        dialog.dismiss();
                        showShortImageToast(R.string.load_result_fail);
                    }
                }
        );
    }

    private void PayByWX(int payId) {//微信支付
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.payByWX(myApp.getToken(), orderNo, payId, new RequestListener() {//得到数据
                    @Override
                    public void requestSuccess(String result) {
                        dialog.dismiss();
                        Log.i(TAG, result);
                        ResultEntity er = parseResult(result);
                        if (er == null) {
                            showShortImageToast(R.string.data_fail);
                            return;
                        }
                        if (er.isSuccess()) {
                            Type type = new TypeToken<WXPayEntity>() {
                            }.getType();
                            WXPayEntity lr = (WXPayEntity) parseData(result, type);
                            if (lr == null) {
                                showShortToast(R.string.data_fail);
                                return;
                            }
                            genPayReq(lr);
                        } else {
                            er.getError();
                        }
                    }

                    @Override
                    public void requestError(VolleyError arg0) {
                        dialog.dismiss();
                        showShortImageToast(R.string.load_result_fail);
                    }
                }
        );
    }

    private void genPayReq(WXPayEntity lr) {
        // The API object is created without an app id and is registered with lr.appId just before
        // sendReq. Every request field, including the sign, is copied from the server response
        // unchanged.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        PayReq req = new PayReq();
        req.appId = lr.appId;
        req.partnerId = lr.partnerId;
        req.prepayId = lr.prepayId;
        req.nonceStr = lr.noncestr;
        req.timeStamp = lr.timestamp;
        req.packageValue = lr.sPackage;
        req.sign = lr.sign;
        msgApi.registerApp(lr.appId);
        msgApi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 1 with a non-null data intent is handled. resultCode is not checked,
        // so a child screen that returns data for any result also closes this one.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (payActivity == this) {
            payActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Static, so other screens can close the current instance without holding a reference of their
     * own.
     */
    public static void finishActivity() {
        // Does nothing if no PayActivity currently exists.
        if (payActivity != null) {
            payActivity.finish();
        }
    }
}
