/*
 * Collects a carrier name and a tracking number for returning the order named by the "orderNo"
 * intent extra, and submits them. postToServer trims both fields and requires each to be 1 to 50
 * characters. It then sends the token, orderNo, company and bill through a service created on
 * first use. Both callbacks post the reply model to userHandler. userHandler toasts and stops on a
 * null model, on error 1 or on any other nonzero error. On error 0 it toasts success and finishes
 * the activity.
 */
package com.aldalia.songli.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class FillInReturnReportActivity extends SgActivity 
{
	protected EditText mEditCompany;
	protected EditText mEditBill;
	protected Button   mBtnPost;
	
	/**
	 * Read once in onCreate and sent with every post.
	 */
	protected String   mOrderNo;

	private SgOrderUserHandleService mOrderUserHandleService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_fill_in_return_report);
		
		mOrderNo = getIntent().getStringExtra("orderNo");
		setTitleBack((ImageView)findViewById(R.id.title_back));
		((TextView)findViewById(R.id.titleText)).setText("填写退货物流单");
		
		mEditCompany = (EditText)findViewById(R.id.row_1_input);
		mEditBill    = (EditText)findViewById(R.id.row_2_input);
		
		mBtnPost = (Button)findViewById(R.id.btn_post);
		mBtnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
	}

	private void postToServer()
	{
		do
		{
			// Trimming first means a field of only spaces counts as empty, and surrounding spaces
			// do not count toward the 50-character limit.
			String company = mEditCompany.getText().toString().trim();
			String bill = mEditBill.getText().toString().trim();
			
			// Checks run in this order and stop at the first failure, so an empty company is
			// reported even when the bill is also invalid.
			if(company.length() == 0)
			{
				SgToastUtils.shortToast(this, "请输入物流公司.");
				break;
			}
			
			if(company.length() > 50)
			{
				SgToastUtils.shortToast(this, "物流公司名称太长.");
				break;
			}
			
			if(bill.length() == 0)
			{
				SgToastUtils.shortToast(this, "请输入物流单号.");
				break;
			}
			
			if(bill.length() > 50)
			{
				SgToastUtils.shortToast(this, "物流单号太长.");
				break;
			}

			if(mOrderUserHandleService == null)
			{
				mOrderUserHandleService = new SgOrderUserHandleService();
			}

			mOrderUserHandleService.addParam("token", LoginUserBase.getInstance().getToken());
			mOrderUserHandleService.addParam("orderNo", mOrderNo);
			mOrderUserHandleService.addParam("company", company);
			mOrderUserHandleService.addParam("bill", bill);
			
			// Both callbacks post the same what value 3; handleMessage reads only the model, not
			// what.
			mOrderUserHandleService.orderReturnDeliver(new SgService.OnServiceListener() {
				
				@Override
				public void success(SgModel model) {
					Message msg = new Message();
					msg.what  = 3;
					msg.obj = model;
					userHandler.sendMessage(msg);
				}
				
				@Override
				public void failure(SgModel model) {
					Message msg = new Message();
					msg.what  = 3;
					msg.obj = model;
					userHandler.sendMessage(msg);
				}
			});
		}while(false);
	}
	
    /**
     * Bound to the thread that constructs the activity, so the toasts and finish run there.
     */
    private Handler userHandler = new Handler()  
    {  
        @Override  
        public void handleMessage(Message msg)  
        {  	
        	SgModel model = (SgModel)msg.obj;
        	if(model == null)
        	{
        		SgToastUtils.shortToast(FillInReturnReportActivity.this, "网络异常");
        		return;
        	}
        	
        	// Error 1 is matched before the generic nonzero case, so it gets its own fixed toast
        	// instead of the server's dsp text.
        	if(model.error == 1)
        	{
        		SgToastUtils.shortToast(FillInReturnReportActivity.this, "未登录");
        		return;
        	}
        	
        	if(model.error != 0)
        	{
        		SgToastUtils.shortToast(FillInReturnReportActivity.this, model.dsp);
        		return;
        	}
        	
    		SgToastUtils.shortToast(FillInReturnReportActivity.this, "提交成功");
    		FillInReturnReportActivity.this.finish();
        }  
    };  
}
