/*
 * Collects free text from one input box, shows a live character count against 200, and sends the
 * text with the login token through an SgFeedbackService. Either the title-bar text or the post
 * button starts the send, and both run the same postToServer, which stops with a toast on empty
 * input. The service instance is built on the first send and reused for later sends. A Handler
 * field turns an SgModel into a toast: a network message when the model is null, the model's dsp
 * on a nonzero error, otherwise a success toast followed by finish().
 */
package com.calrevel.calrevel.personal;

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

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.frame.SgActivity;
import com.ralvovia.sgframelibrary.frame.SgToastUtils;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.feedback.SgFeedbackService;

public class FeedbackActivity extends SgActivity {

	private TextView mTitleText;
	
	protected EditText	mEditRemarks;
	protected Button	mBtnPost;
	
	protected TextView	mTipText;
	protected TextView	mCountText;
	
	protected SgFeedbackService mService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		mTitleText = (TextView)findViewById(R.id.titleText);
		mTitleText.setText("意见反馈");
		ImageView back_image = (ImageView)findViewById(R.id.title_back);
		back_image.setVisibility(View.VISIBLE);
		// The back arrow is made visible and wired to the inherited onTitleBack.
		back_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onTitleBack();
			}
		});
		
		TextView right_text = (TextView)findViewById(R.id.common_title_tight_textView);
		right_text.setText("确定");
		right_text.setVisibility(View.VISIBLE);
		// The right-hand title text and mBtnPost both call postToServer, so a send can start from
		// either control.
		right_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
		
		mEditRemarks = (EditText)findViewById(R.id.edit_remarks);
		
		mBtnPost = (Button)findViewById(R.id.btn_post);
		mBtnPost.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postToServer();
			}
		});
		
		mTipText = (TextView)findViewById(R.id.tip_text);
		mCountText = (TextView)findViewById(R.id.count_text);
		mTipText.setText("您的意见和建议.");
		// Sets the counter for the empty box before any edit fires the watcher.
		mCountText.setText("0/200");
		
		mEditRemarks.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				mCountText.setText(String.format("%d/200", str.length()));
			}
		});
	}
	
	private void postToServer() {
		String remark = mEditRemarks.getText().toString();
		// TextUtils.isEmpty rejects only the empty string; the text is not trimmed, so a box
		// holding only spaces is still sent.
		if(TextUtils.isEmpty(remark)) {
			SgToastUtils.shortToast(this, "提点意见吧!");
			return;
		}
		
		// Built lazily on the first non-empty send and kept for the activity's lifetime.
		if(mService == null)
			mService = new SgFeedbackService();
		
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		mService.addParam("content", remark);
		mService.postFeedback(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel model) {}
			
			@Override
			public void failure(SgModel model) {}
		});
	}
	
	/**
	 * Overrides dispatchMessage rather than handleMessage, so each Message that reaches it is
	 * handled here directly, whatever its what code. Created as a field, it binds to the looper of
	 * the thread that constructs the activity.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			SgModel model = (SgModel)msg.obj;
			if(model == null) {
				SgToastUtils.shortToast(FeedbackActivity.this, "网络异常");
			} else {
				// Any nonzero error code shows the server-supplied dsp text; zero means success
				// and closes the screen.
				if(model.error != 0) {
					SgToastUtils.shortToast(FeedbackActivity.this, model.dsp);
				} else {
					SgToastUtils.shortToast(FeedbackActivity.this, "提交成功.");
					finish();
				}
			}
		}
	};
}
