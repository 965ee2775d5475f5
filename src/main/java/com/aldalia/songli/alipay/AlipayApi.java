/*
 * Runs an Alipay payment on a worker thread and handles its result back on the thread that built
 * this object. pay() starts a thread that passes the stored order string to PayTask.pay, wraps the
 * returned string in a message tagged SDK_PAY_FLAG and sends it to mHandler. The handler parses
 * that string into a PayResult and, by its status, either closes the activity and opens
 * SharePayActivity or shows a failure toast. Build it with the activity and pay string, then call
 * pay().
 */
package com.aldalia.songli.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.aldalia.songli.activity.SharePayActivity;

public class AlipayApi {


    /**
     * Used to build the PayTask, show toasts and start the next screen; held for this object's
     * whole lifetime.
     */
    private Activity activity;
    /**
     * Order string handed unchanged to PayTask.pay.
     */
    private String payInfo;

    public AlipayApi(Activity context, String payInfo) {
        this.activity = context;
        this.payInfo = payInfo;
    }

    /**
     * Message.what tags that tell the handler which kind of result msg.obj carries.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;


    /**
     * A no-argument Handler binds to the Looper of the thread running this field initializer, so
     * results posted from the worker thread run their toasts and activity calls on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string that pay() posted from PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success and pending branches do the same work: close this screen and
                        // open SharePayActivity with request code 1; only the toast text differs.
                        activity.finish();
                        Intent intent1 = new Intent(activity, SharePayActivity.class);
                        activity.startActivityForResult(intent1, 1);
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            activity.finish();
                            Intent intent1 = new Intent(activity, SharePayActivity.class);
                            activity.startActivityForResult(intent1, 1);
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {

                            // 其他值就判断为支付失败
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // String concatenation prints "null" if msg.obj is null.
                    Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay() {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The result string exists only once pay returns on this worker thread, so it goes
                // back through mHandler rather than touching the UI here.
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
