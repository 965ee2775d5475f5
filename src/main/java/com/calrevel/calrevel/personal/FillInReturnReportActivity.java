/*
 * Collects a carrier name and a tracking number for the order whose number arrives as the intent's
 * "orderNo" extra. It checks both and submits them with the login token through an
 * SgOrderUserHandleService. Validation in postToServer stops at the first failing field with a
 * toast. Both service callbacks wrap the returned SgModel in a Message with what 3 and send it to
 * userHandler, which shows a toast and closes the screen on success.
 */
package com.calrevel.calrevel.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class FillInReturnReportActivity extends SgActivity {

	protected EditText	mEditCompany;
	protected EditText	mEditBill;
	protected Button	mBtnPost;
	
	protected String mOrderNo;
	
	private SgOrderUserHandleService mOrderUserHandleService;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_fill_in_return_report);
		
		// Null when the launching intent has no "orderNo" extra; the value is passed on as is.
		mOrderNo		= getIntent().getStringExtra("orderNo");
		
		setTitleBack((ImageView)findViewById(R.id.title_back));
		((TextView)findViewById(R.id.titleText)).setText("填写退货物流单");
		
		mEditCompany	= (EditText)findViewById(R.id.row_1_input);
		mEditBill		= (EditText)findViewById(R.id.row_2_input);
		
		mBtnPost = (Button)findViewById(R.id.btn_post);
		mBtnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});

	}
	
	private void postToServer() {
		// Both fields are trimmed before checking, so "  abc  " counts as length 3 and all-space
		// input fails the empty check.
		String company	= mEditCompany.getText().toString().trim();
		String bill		= mEditBill.getText().toString().trim();
		
		// Checks run in the order company empty, company too long, bill empty, bill too long, and
		// only the first failure is reported; a 50-character value passes while 51 is rejected.
		if(company.length() == 0)
			SgToastUtils.shortToast(this, "请输入物流公司.");
		else if(company.length() > 50)
			SgToastUtils.shortToast(this, "物流公司名称太长.");
		else if(bill.length() == 0)
			SgToastUtils.shortToast(this, "请输入物流单号.");
		else if(bill.length() > 50)
			SgToastUtils.shortToast(this, "物流单号太长.");
		else {
			// Created on the first submission that passes validation and reused afterwards.
			if(mOrderUserHandleService == null)
				mOrderUserHandleService = new SgOrderUserHandleService();
			
			mOrderUserHandleService.addParam("token",	LoginUserBase.getInstance().getToken());
			mOrderUserHandleService.addParam("orderNo",	mOrderNo);
			mOrderUserHandleService.addParam("company",	company);
			mOrderUserHandleService.addParam("bill",	bill);
			// Success and failure are routed identically; the handler tells them apart only
			// through the model's error code.
			mOrderUserHandleService.orderReturnDeliver(new SgService.OnServiceListener() {
				@Override
				public void success(SgModel model) {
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
	}

	
	/**
	 * Because the callbacks send messages here instead of touching views, the toasts and finish()
	 * run on this handler's looper, the thread that built the activity.
	 */
	private Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			SgModel model = (SgModel)msg.obj;
			if(model == null) {
				SgToastUtils.shortToast(FillInReturnReportActivity.this, "网络异常");
			} else {
				// Error code 1 gets its own fixed toast ahead of the general case; other nonzero
				// codes show the model's dsp text.
				if(model.error == 1) {
					SgToastUtils.shortToast(FillInReturnReportActivity.this, "未登录");
				}
				else if(model.error != 0) {
					SgToastUtils.shortToast(FillInReturnReportActivity.this, model.dsp);
				} else {
					SgToastUtils.shortToast(FillInReturnReportActivity.this, "提交成功");
					finish();
				}
			}
		}
	};
}
