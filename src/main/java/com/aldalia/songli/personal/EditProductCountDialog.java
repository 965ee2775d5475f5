/*
 * A dialog for editing a cart item's quantity. The field starts with the given quantity fully
 * selected, and the minus and plus buttons step it. OK sends the field text with the cart id to
 * SgShoppingCartService.updateQuantity, and the reply is posted to mHandler. On success mHandler
 * closes the dialog and calls onOk; on an error the dialog stays open with a toast. show() toggles
 * the soft keyboard, and cancel hides it.
 */
package com.aldalia.songli.personal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

public class EditProductCountDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
	private Context mContext;
	private EditText mNumEdit;
	private ImageView mAddBtn;
	private ImageView mReduceBtn;
	private Button mCancelBtn;
	private Button mOkBtn;
	private int mQuantity;
	
	private int mCartId;
	
	/**
	 * Called without a null check by the cancel button and on success, so it must not be null.
	 */
	private OnCompleteListener onCompleteListener;
	/**
	 * Assigned only in showSoftInput, called from show(); cancel and onTouch depend on show()
	 * having run first.
	 */
	private InputMethodManager mInputMethodManager;
	private SgShoppingCartService mService;
	
	/**
	 * Attached to the field in onCreate, but every callback is empty.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * A null reply shows a network failure toast and any non-zero error shows dsp; both keep the
	 * dialog open so the user can retry.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
        {
			SgModel m = (SgModel) msg.obj;
			if (m == null) {
				SgToast.makeText(mContext, "网络异常更新失败.", Toast.LENGTH_LONG).show();
			} else if (m.error != 0){
				SgToast.makeText(mContext, m.dsp, Toast.LENGTH_LONG).show();
			} else {
				cancel();
				onCompleteListener.onOk(EditProductCountDialog.this);
			}
        	
		}
	};
	
	/**
	 * quantity fills the field in onCreate, and cartId is sent as the "id" parameter.
	 */
	public EditProductCountDialog(Context context, int quantity, int cartId, OnCompleteListener onCompleteListener) {
		super(context, R.style.SG_Dialog_Common);
		mContext = context;
		mQuantity = quantity;
		this.onCompleteListener = onCompleteListener;
		mCartId = cartId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_product_num_reduce:
			stepping(0);
			break;
		case R.id.edit_product_num_add:
			stepping(1);
			break;
		case R.id.edit_product_cancle:
			cancel();
			onCompleteListener.onCancel(this);
			break;
		case R.id.edit_product_ok:
			postToServer();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the field text unparsed as "q", together with the cart id and token; the service is
	 * created once and reused on each OK press.
	 */
	private void postToServer() {
		if (mService == null) {
			mService = new SgShoppingCartService();
		}
		mService.addParam("id", String.valueOf(mCartId));
		mService.addParam("q", mNumEdit.getText().toString());
		mService.addParam("token", LoginUserBase.getInstance().getToken());
		
		mService.updateQuantity(new SgService.OnServiceListener() {
			@Override
			public void success(SgModel m) {
				Message msg = new Message();
            	msg.what = 1;
            	msg.obj = m;
            	mHandler.sendMessage(msg);
			}
			@Override
			public void failure(SgModel m) {
				Message msg = new Message();
            	msg.what = 2;
            	msg.obj = m;
            	mHandler.sendMessage(msg);
			}});
	}
	
	/**
	 * Returns the current field text, which may be empty.
	 */
	public String getQuantity() {
		return mNumEdit.getText().toString();
	}
	
	private void showSoftInput() {
		if (mNumEdit != null) {
			mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state instead of forcing it open.
			mInputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}
	}
	
	// arg1: 0 decreases the count (not below 1), 1 increases it
	private void stepping(int arg1) {
		// An empty field becomes 1 whichever button was pressed; otherwise "1" with minus stays 1,
		// and "5" with plus becomes 6.
		if (mNumEdit != null) {
			String edtextStr = mNumEdit.getText().toString();
			if (!TextUtils.isEmpty(edtextStr)) {
				int num = Integer.parseInt(edtextStr);
				switch (arg1) {
				case 0:
					if (num > 1) {
						--num;
					}
					break;
				case 1:
					++num;
					break;
				default:
					break;
				}
				
				setText(num);
			} else {
				setText(1);
			}
		}
	}
	
	public void setText(int num) {
		mNumEdit.setText(String.valueOf(num));
	}
	
	@Override
	public void cancel() {
		if (mNumEdit != null) {
			mInputMethodManager.hideSoftInputFromWindow(mNumEdit.getWindowToken(), 0);
		}
		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int widthnum = DPIUtil.getWidth();
		View v = SgUtil.getView(R.layout.edit_product_count_layout, null);
		// The dialog is 85% of the width DPIUtil reports; for example, 1080 becomes 918.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (widthnum * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(v, lp);
		
		mReduceBtn = (ImageView) findViewById(R.id.edit_product_num_reduce);
		mAddBtn = (ImageView) findViewById(R.id.edit_product_num_add);
		mNumEdit = (EditText) findViewById(R.id.edit_product__et_num);
		mCancelBtn = (Button) findViewById(R.id.edit_product_cancle);
		mOkBtn = (Button) findViewById(R.id.edit_product_ok);

		mNumEdit.addTextChangedListener(mTextWatcher);
		mNumEdit.setOnTouchListener(this);

		// The quantity is set before selectAll, so the whole number starts selected and typing
		// replaces it.
		setText(mQuantity);
		mReduceBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);

		Selection.selectAll(mNumEdit.getText());
	}

	/**
	 * Returning true consumes every touch, so the field never places the cursor itself. On release
	 * the keyboard is shown (never hidden) and the cursor is moved to the end of the text.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			if (v instanceof EditText) {
				EditText et = (EditText) v;
				try {
					et.setSelection(et.getText().toString().length());
				} catch (Exception e) {
				}
			}
			
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public void show() {
		// super.show() runs onCreate the first time, so mNumEdit exists before showSoftInput
		// checks it.
		super.show();
		showSoftInput();
	}

	/**
	 * Callbacks for the two ways the dialog closes: after a successful server update, or through
	 * the cancel button.
	 */
	public interface OnCompleteListener {
		public void onOk(EditProductCountDialog product);

		public void onCancel(EditProductCountDialog product);
	}
}
