/*
 * Collects a refund reason for the order number passed in the "orderNo" intent extra. A live
 * counter shows the text length against 200. On submit, the trimmed reason must be 1 to 200
 * characters long. It is then sent with the token and order number through orderReturnApply. Both
 * outcomes reach userHandler as message 3, which shows a toast and closes the screen on success.
 */
package com.aldalia.songli.personal;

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

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.order.SgOrderUserHandleService;

public class ApplyRefundActivity extends SgActivity {
	protected String mOrderNo;
	private SgOrderUserHandleService mOrderUserHandleService;
	protected EditText mEditRemarks;
	protected Button mBtnPost;
	protected TextView mTipText;
	protected TextView mCountText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_apply_refund);
		
		// The extra is sent unchanged. If it is missing, the value is null.
		mOrderNo = getIntent().getStringExtra("orderNo");
		
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		setTitleBack(title_back);

		TextView tv = (TextView) findViewById(R.id.titleText);
		tv.setText("申请退款");
		
		mEditRemarks = (EditText) findViewById(R.id.edit_remarks);
		mBtnPost = (Button) findViewById(R.id.btn_post);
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
				String text = s.toString();
				// The counter counts the untrimmed text, while postToServer checks the trimmed
				// text. For example, "  ab  " shows 6/200, but 2 characters are validated.
				mCountText.setText(String.format("%d/200", text.length()));
			}
		});
	}
	
	private void postToServer() {
		if (mOrderUserHandleService == null) {
			mOrderUserHandleService = new SgOrderUserHandleService();
		}
		
		// Trimming first means input of only spaces is rejected as empty.
		String remarks = mEditRemarks.getText().toString().trim();
		
		if (remarks.length() == 0) {
			SgToastUtils.shortToast(this, "请收入退货原因.");
			return;
		}
		
		// Example: a reason of 201 characters is refused here, and one of exactly 200 is sent.
		if(remarks.length()>200){
			
			SgToastUtils.shortToast(this, "退货原因不能大于200个字符.");
			return;
		}
		
		mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
		mOrderUserHandleService.addParam("orderNo", mOrderNo);
		mOrderUserHandleService.addParam("reason", remarks);
		mOrderUserHandleService.orderReturnApply(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {
				// Success and failure post the same message. The handler looks only at the model.
				Message msg = new Message();
				msg.what = 3;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}

			@Override
			public void failure(SgModel model) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = model;
				userHandler.sendMessage(msg);
			}
		});
		
	}
	
	private Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SgModel model = (SgModel) msg.obj;
			// A null model means no response was parsed. An error code of 1 gets its own toast.
			// Any other nonzero code shows the server's dsp text.
			if (model == null) {
				SgToastUtils.shortToast(ApplyRefundActivity.this, "网络异常");
			} else if (model.error == 1) {
				SgToastUtils.shortToast(ApplyRefundActivity.this, "未登录");
			} else if (model.error != 0) {
				SgToastUtils.shortToast(ApplyRefundActivity.this, model.dsp);
			} else {
				SgToastUtils.shortToast(ApplyRefundActivity.this, "申请成功");
				// The screen closes only on success, so after an error the user can edit the
				// reason and post it again.
				ApplyRefundActivity.this.finish();
			}
		}
	};
}
