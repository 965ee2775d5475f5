/*
 * Lets the user choose a payment method for an order and start payment through balance, Alipay or
 * WeChat. Each time the screen resumes, loadData fetches the method list for the order number
 * taken from the launching intent, and mDataHandler stores that list and refreshes the adapter.
 * Tapping a row marks it as the only selected method. The confirm button sends a pay request
 * chosen by payType, and each service callback is forwarded as a Message to a Handler that shows
 * an error toast or continues the payment. Alipay continues on a worker thread whose result goes
 * to mHandler, while WeChat continues by sending a PayReq through msgApi.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgAlipayModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayMethodModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgWxPayModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.PayResult;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;
import com.ralvovia.sgframelibrary.service.sige.mall.pay.SgPayService;

/**
 * Implements the WeChat event callbacks so that pay responses can be reported from onResp.
 */
public class SelectPayActivity extends SgActivity  implements IWXAPIEventHandler {

    /**
     * Created on the first load and then reused, with the token and order number added again on
     * each load.
     */
    private SgPayService mPayService;
    private ListView mPayMethodList;
    private LayoutInflater mLayoutInflater;
    /**
     * Stays null until mDataHandler receives a model whose error is not 1, so the adapter and the
     * confirm button both check for null before reading it.
     */
    private SgPayMethodModel mPayMethodModel;
    private Button mPayConfirmButton;

    /**
     * Read from the "payOrderNo" extra and sent as the orderNo parameter of every list and pay
     * request; stays null if the intent has no such extra.
     */
    private String mPayOrderNo;
    private String mPayMoney;
    private int mOrderCount;

    /**
     * Created on the first confirm tap and shared by all four payment branches.
     */
    private SgOrderUserHandleService mOrderUserHandleService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select_pay);

        mLayoutInflater = LayoutInflater.from(this);
        mPayMethodList = (ListView) findViewById(R.id.pay_method_list);

        ImageView iv = (ImageView) findViewById(R.id.title_back);
        setTitleBack(iv);

        TextView tv = (TextView) findViewById(R.id.titleText);
        tv.setText("选择支付");

        // Only the order number is read again later; the money and count extras are stored here.
        Intent data = getIntent();
        if (data != null) {
            mPayOrderNo = data.getStringExtra("payOrderNo");
            mPayMoney = data.getStringExtra("payMoney");
            mOrderCount = data.getIntExtra("orderCount", 0);
        }

        mPayMethodList.setAdapter(mAdapter);
        mPayMethodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gives single selection: every flag is cleared before one is set, and
                // notifyDataSetChanged then redraws every checkbox. No null check is needed,
                // because getCount returns 0 while the model is null, so there are no rows to tap.
                mPayMethodModel.clearPaySelect();
                mPayMethodModel.getPayItem(position).paySelect = true;
                mAdapter.notifyDataSetChanged();
            }
        });

        mPayConfirmButton = (Button) findViewById(R.id.pay_confirm_button);
        mPayConfirmButton.setText("确定支付");
        mPayConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pay method list may not be loaded yet
                SgPayMethodModel.PayItem payItem = mPayMethodModel == null ? null : mPayMethodModel.getSelect();
                if (payItem == null) {
                    SgToastUtils.shortToast(SelectPayActivity.this, "请选择支付方式");
                } else {

                    // Values 1 and 2 pay from balance, 3 uses Alipay and 4 uses WeChat; any other
                    // payType does nothing. For example, a selected item with payType 3 calls
                    // payAlipay, and its result goes to alipayHandler.
                    switch (payItem.payType) {
                        // Cases 1 and 2 run the same code: both call payBalance and report to
                        // cashOnDeliveryHandler.
                        case 1: {
                            if (mOrderUserHandleService == null)
                                mOrderUserHandleService = new SgOrderUserHandleService();

                            // Every payment call sends the same three parameters, and methodId is
                            // the selected item's payId as text, so payId 7 becomes "7".
                            mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
                            mOrderUserHandleService.addParam("orderNo", mPayOrderNo);
                            mOrderUserHandleService.addParam("methodId", String.valueOf(payItem.payId));
                            mOrderUserHandleService.payBalance(new SgService.OnServiceListener() {
                                @Override
                                public void success(SgModel data) {
                                    // The result is posted to a Handler so that toasts and
                                    // navigation run on the thread that built the handler. That is
                                    // the main thread here, since the field is set when the
                                    // activity is constructed. The handlers ignore what (1 or 2)
                                    // and branch only on the model.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = data;
                                    cashOnDeliveryHandler.sendMessage(msg);
                                }

                                @Override
                                public void failure(SgModel data) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = data;
                                    cashOnDeliveryHandler.sendMessage(msg);
                                }
                            });
                        }
                        break;
                        case 2: {
                            if (mOrderUserHandleService == null)
                                mOrderUserHandleService = new SgOrderUserHandleService();

                            mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
                            mOrderUserHandleService.addParam("orderNo", mPayOrderNo);
                            mOrderUserHandleService.addParam("methodId", String.valueOf(payItem.payId));
                            mOrderUserHandleService.payBalance(new SgService.OnServiceListener() {
                                @Override
                                public void success(SgModel data) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = data;
                                    cashOnDeliveryHandler.sendMessage(msg);
                                }

                                @Override
                                public void failure(SgModel data) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = data;
                                    cashOnDeliveryHandler.sendMessage(msg);
                                }
                            });
                        }
                        break;
                        case 3: {
                            if (mOrderUserHandleService == null)
                                mOrderUserHandleService = new SgOrderUserHandleService();

                            mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
                            mOrderUserHandleService.addParam("orderNo", mPayOrderNo);
                            mOrderUserHandleService.addParam("methodId", String.valueOf(payItem.payId));

                            // On success, alipayHandler casts the returned model to SgAlipayModel
                            // and reads its payToken.
                            mOrderUserHandleService.payAlipay(new SgService.OnServiceListener() {
                                @Override
                                public void success(SgModel data) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = data;
                                    alipayHandler.sendMessage(msg);
                                }

                                @Override
                                public void failure(SgModel data) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = data;
                                    alipayHandler.sendMessage(msg);
                                }
                            });
                        }
                        break;
                        case 4: {
                            if (mOrderUserHandleService == null)
                                mOrderUserHandleService = new SgOrderUserHandleService();

                            mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
                            mOrderUserHandleService.addParam("orderNo", mPayOrderNo);
                            mOrderUserHandleService.addParam("methodId", String.valueOf(payItem.payId));

                            // On success, weixinHandler casts the returned model to SgWxPayModel
                            // to build the WeChat request.
                            mOrderUserHandleService.payWeixin(new SgService.OnServiceListener() {
                                @Override
                                public void success(SgModel data) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = data;
                                    weixinHandler.sendMessage(msg);
                                }

                                @Override
                                public void failure(SgModel data) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = data;
                                    weixinHandler.sendMessage(msg);
                                }
                            });
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Reads mPayMethodModel on every call, so replacing the model and calling notifyDataSetChanged
     * is all that is needed to show a new list.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPayMethodModel == null ? 0 : mPayMethodModel.getPayItemCount();
        }

        @Override
        public Object getItem(int position) {
            return mPayMethodModel == null ? null : mPayMethodModel.getPayItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold vh;
            if (convertView == null) {
                vh = new ViewHold();
                // On the first inflate, the row's views are stored in a ViewHold tag so that
                // recycled rows can skip the findViewById lookups.
                convertView = mLayoutInflater.inflate(R.layout.activity_pay_select_pay_item, null);
                vh.paySelect = (CheckBox) convertView.findViewById(R.id.pay_select);
                vh.payIcon = (ImageView) convertView.findViewById(R.id.pay_icon);
                vh.payName = (TextView) convertView.findViewById(R.id.pay_name);

                convertView.setTag(vh);
            } else {
                vh = (ViewHold) convertView.getTag();
            }
            // The checkbox is set from the model on every bind, so a recycled row never keeps a
            // stale checked state.
            vh.paySelect.setChecked(mPayMethodModel.getPayItem(position).paySelect);
            vh.payName.setText(mPayMethodModel.getPayItem(position).payName);

            return convertView;
        }

        class ViewHold {
            CheckBox paySelect;
            ImageView payIcon;
            TextView payName;
        }
    };

    /**
     * Handles balance payment results. A null model gives a generic failure toast, error 1 means
     * the user is not logged in, any other non-zero error shows the server's dsp text, and 0 opens
     * OrderResultActivity while leaving this screen on the back stack.
     */
    private Handler cashOnDeliveryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SgModel data = (SgModel) msg.obj;
            if (data == null) {
                SgToastUtils.shortToast(SelectPayActivity.this, "支付失败");
            } else {
                if (data.error == 1) {
                    SgToastUtils.shortToast(SelectPayActivity.this, "您还没有登录");
                } else if (data.error != 0) {
                    SgToastUtils.shortToast(SelectPayActivity.this, data.dsp);
                } else {
                    Intent newIntent = new Intent(SelectPayActivity.this, OrderResultActivity.class);
                    startActivity(newIntent);
                }
            }
        }
    };

    /**
     * Handles the WeChat prepay result. The same error checks apply, and on error 0 the server's
     * prepay fields are copied into a PayReq for the WeChat client.
     */
    private Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SgModel data = (SgModel) msg.obj;
            if (data == null) {
                SgToastUtils.shortToast(SelectPayActivity.this, "支付失败");
            } else {
                if (data.error == 1) {
                    SgToastUtils.shortToast(SelectPayActivity.this, "您还没有登录");
                } else if (data.error != 0) {
                    SgToastUtils.shortToast(SelectPayActivity.this, data.dsp);
                } else {

                    // msgApi is created on the first successful WeChat prepay, with a null app id,
                    // and then reused.
                    if (msgApi == null) {
                        msgApi = WXAPIFactory.createWXAPI(SelectPayActivity.this, null);
                    }
                    SgWxPayModel payModel = (SgWxPayModel) data;

                    PayReq request = new PayReq();
                    request.appId = payModel.appId;
                    request.partnerId = payModel.partnerId;
                    request.prepayId = payModel.prepayId;
                    // The model's sPackage field fills the request's packageValue field.
                    request.packageValue = payModel.sPackage;
                    request.nonceStr = payModel.noncestr;
                    request.timeStamp = payModel.timestamp;
                    request.sign = payModel.sign;

                    // Sends the request to the WeChat client; this handler does not wait for the
                    // outcome, which can only arrive later through onResp.
                    msgApi.sendReq(request);
                }
            }
        }
    };


    IWXAPI msgApi;
    /**
     * Marks Alipay result messages on mHandler; messages with any other what value are ignored
     * there.
     */
    private static final int SDK_PAY_FLAG = 1;


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw result string returned by PayTask.pay on the worker
                    // thread, and PayResult parses the resultStatus out of it.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(SelectPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SelectPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(SelectPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Handles the Alipay order result. The same error checks apply, and on error 0 the server's
     * payToken is the order string passed to the Alipay SDK.
     */
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SgModel data = (SgModel) msg.obj;
            if (data == null) {
                SgToastUtils.shortToast(SelectPayActivity.this, "支付失败");
            } else {
                if (data.error == 1) {
                    SgToastUtils.shortToast(SelectPayActivity.this, "您还没有登录");
                } else if (data.error != 0) {
                    SgToastUtils.shortToast(SelectPayActivity.this, data.dsp);
                } else {

                    SgAlipayModel payModel = (SgAlipayModel) data;
                    final String orderInfo = payModel.payToken;

                    // PayTask.pay blocks until the Alipay flow finishes, so it runs on a new
                    // thread. Its result string is then posted back to mHandler for the toast.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(SelectPayActivity.this);
                            String result = alipay.pay(orderInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the method list every time the screen resumes, so the list is fetched on first
        // show and again whenever the user comes back to this screen.
        post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    /**
     * WeChat requests are not handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Only the response type is read, and its error code is not. Any response of that type shows
     * the success toast, and responses of any other type are ignored.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // 5 is the WeChat pay response type
        if (baseResp.getType() == 5) {
            SgToastUtils.longToast(SelectPayActivity.this, "支付成功");
        }
    }

    private void updateView() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for the payment methods allowed for this order. Both outcomes are posted to
     * mDataHandler, which decides from the model whether to keep it.
     */
    protected void loadData() {
        if (mPayService == null)
            mPayService = new SgPayService();

        mPayService.addParam("token", LoginUserBase.getInstance().getToken());
        mPayService.addParam("orderNo", mPayOrderNo);
        mPayService.loadPayMethodList(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel data) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                mDataHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel data) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                mDataHandler.sendMessage(msg);
            }
        });
    }

    /**
     * A null model or error 1 only shows a toast and keeps the current list. Any other error shows
     * dsp but still adopts the returned model, so the list is redrawn from whatever the server
     * sent. The selection after a reload is whatever paySelect flags the new model carries.
     */
    private Handler mDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SgModel data = (SgModel) msg.obj;
            if (data == null) {
                SgToast.makeText(SelectPayActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                if (data.error == 1) {
                    SgToast.makeText(SelectPayActivity.this, "未登录", Toast.LENGTH_SHORT).show();
                } else {
                    if (data.error != 0)
                        SgToast.makeText(SelectPayActivity.this, data.dsp, Toast.LENGTH_SHORT).show();

                    // A new list replaces the previous model, so a selection made before a reload
                    // survives only if the new model marks the same item.
                    mPayMethodModel = (SgPayMethodModel) data;
                    updateView();
                }
            }
        }
    };
}
