/*
 * Lets the user type feedback text and submit it to a feedback service, with a live character
 * count under the field. Two controls call postToServer: the title bar's right-hand text and the
 * post button. postToServer checks the text, sends the token and content, and passes the service's
 * reply to dataHandler as a Message, on success or failure alike. dataHandler hands the reply to
 * showResult, which toasts a network error for a null model or the model's dsp text for a nonzero
 * error. Otherwise showResult shows a thank-you dialog whose button closes the activity.
 */
package com.aldalia.songli.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;
import com.ralvovia.sgframelibrary.frame.SgDialogFactory;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.feedback.SgFeedbackService;

public class FeedbackActivity extends SgActivity 
{
	protected EditText mEditRemarks;
	protected Button   mBtnPost;
	protected TextView mTipText;
	protected TextView mCountText;
	/**
	 * Created lazily on the first valid post and reused for every later one.
	 */
	protected SgFeedbackService mService;

	private TextView  mTitleText ;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
        mTitleText  = (TextView) findViewById(R.id.titleText);
        mTitleText.setText("意见反馈");
        
		ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
                onTitleBack();
            }});
        
        TextView tv = (TextView)findViewById(R.id.common_title_tight_textView);
        tv.setText("确定");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				postToServer();
			}
		});
        
		mEditRemarks = (EditText)findViewById(R.id.edit_remarks);
		mBtnPost     = (Button)findViewById(R.id.btn_post);
		mBtnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				postToServer();
			}
		});
		
		mTipText = (TextView)findViewById(R.id.tip_text);
		mCountText = (TextView)findViewById(R.id.count_text);
		
		mTipText.setText("您的意见和建议.");
		mCountText.setText("0/200");
		
		mEditRemarks.addTextChangedListener(new TextWatcher() 
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				String str = s.toString();
				// Recomputed after every edit from the full current text, so typing "abc" shows
				// 3/200.
				mCountText.setText(String.format("%d/200", str.length()));
			}
		});
	}
	
	/**
	 * Built while the activity is constructed, so replies are handled on that thread whichever
	 * thread the service calls back on. Overriding dispatchMessage sends every message to
	 * showResult regardless of its what value.
	 */
	private Handler dataHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			showResult(model);
		}
	};
	
	private void showResult(SgModel model)
	{
		if(model == null)
		{
			SgToastUtils.shortToast(FeedbackActivity.this, "网络异常");
			return;
		}
		
		// Any nonzero error code counts as failure, and the server's dsp text is shown as it
		// arrives.
		if(model.error != 0)
		{
			SgToastUtils.shortToast(FeedbackActivity.this, model.dsp);
			return;
		}
		
		// The screen closes only after a successful reply, and only when the user taps the
		// dialog's button.
		final SgDialog dialog = SgDialogFactory.showDialog(this, "感谢您对我们的支持！", "确定");
		dialog.show();
		dialog.setLeft(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				FeedbackActivity.this.finish();
			}
		});
	}
	
	private void postToServer()
	{
		// The do/while(false) lets a failed check break out before any request is built or sent.
		do
		{
			String str = mEditRemarks.getText().toString();
			// isEmpty rejects only zero-length text, so text made only of spaces is still sent.
			if(TextUtils.isEmpty(str))
			{
				SgToastUtils.shortToast(FeedbackActivity.this, "提点意见吧!");
				break;
			}
			
			if(mService == null)
			{
				mService = new SgFeedbackService();
			}
			
			mService.addParam("token", LoginUserBase.getInstance().getToken());
			mService.addParam("content", str);
			// Success and failure are treated alike: both post the model with what 1, and
			// showResult sorts them out by null and error code.
			mService.postFeedback(new SgService.OnServiceListener() {
				
				@Override
				public void success(SgModel model) {
					Message msg = new Message();
					msg.what  = 1;
					msg.obj = model;
					dataHandler.sendMessage(msg);
				}
				
				@Override
				public void failure(SgModel model) {
					Message msg = new Message();
					msg.what  = 1;
					msg.obj = model;
					dataHandler.sendMessage(msg);
				}
			});
			
		}while(false);
	}
}
