/*
 * Screen where the user asks for a refund on the order whose number arrives in the "orderNo"
 * intent extra. A text watcher keeps a live "n/200" counter under the reason field. Tapping post
 * checks the trimmed reason, then sends the token, order number and reason through
 * SgOrderUserHandleService. Both the success and the failure callback forward the returned model
 * to userHandler, which shows the outcome and closes the screen only on success.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;

public class ApplyRefundActivity extends SgActivity  {

    protected String mOrderNo;

    protected EditText mEditRemarks;

    protected Button mBtnPost;

    protected TextView mTipText;

    protected TextView mCountText;

    /**
     * 与商城服务器交互用
     */
    private SgOrderUserHandleService mOrderUserHandleService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_apply_refund);

        // If the extra is absent, null is stored and later passed unchanged as the orderNo
        // parameter.
        mOrderNo = getIntent().getStringExtra("orderNo");

        ImageView imgReturn = (ImageView) findViewById(R.id.title_back);
        setTitleBack(imgReturn);

        TextView titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("申请退款");

        mEditRemarks = (EditText) findViewById(R.id.edit_remarks);

        mBtnPost = (Button) findViewById(R.id.btn_post);

        // The click only starts validation; nothing is sent unless postToServer's checks pass.
        mBtnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToServer();
            }
        });

        mTipText = (TextView) findViewById(R.id.tip_text);

        mCountText = (TextView) findViewById(R.id.count_text);

        mTipText.setText("请输入退货理由.");
        mCountText.setText("0/200");

        mEditRemarks.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The counter uses the raw length, while postToServer trims first. For example, "
                // ab  " shows 6/200 here but is sent as "ab", length 2.
                mCountText.setText("" + String.format("%d/200", content.length()));
            }
        });
    }

    /**
     * 提交数据到服务器
     */
    private void postToServer() {
        // Created on the first tap and reused for every later tap.
        if (null == mOrderUserHandleService) {
            mOrderUserHandleService = new SgOrderUserHandleService();
        }

        // Trimming means a reason made only of spaces counts as empty. The 200 limit also applies
        // to the trimmed text.
        String content = mEditRemarks.getText().toString().trim();
        if (content.length() == 0) {
            SgToastUtils.shortToast(this, "请收入退货原因.");
        }
        else if (content.length() > 200) {
            SgToastUtils.shortToast(this, "退货原因不能大于200个字符.");
        }
        else {

            mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());

            mOrderUserHandleService.addParam("orderNo", mOrderNo);
            mOrderUserHandleService.addParam("reason", content);

            // Both callbacks send the same what=3 message, so userHandler tells success from
            // failure only by the model's content.
            mOrderUserHandleService.orderReturnApply(new SgService.OnServiceListener() {

                @Override
                public void success(SgModel sgModel) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = sgModel;
                    userHandler.sendMessage(message);
                }

                @Override
                public void failure(SgModel sgModel) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = sgModel;
                    userHandler.sendMessage(message);
                }
            });
        }
    }


    /**
     * Built without an explicit Looper during activity construction, so it runs on the main
     * thread. The toasts and finish() are therefore safe to call here.
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            SgModel sgModel = (SgModel) message.obj;
            // The checks run in order: a null model means no response, error 1 means not logged
            // in, and any other non-zero code shows the server's dsp text. Error 0 means the
            // request was accepted.
            if (null == sgModel) {
                SgToastUtils.shortToast(ApplyRefundActivity.this, "网络异常");
            } else if(sgModel.error == 1){
                SgToastUtils.shortToast(ApplyRefundActivity.this, "未登录");
            } else if (sgModel.error != 0) {
                SgToastUtils.shortToast(ApplyRefundActivity.this, sgModel.dsp);
            } else {
                SgToastUtils.shortToast(ApplyRefundActivity.this, "申请成功");

                finish();
            }
        }
    };
}
