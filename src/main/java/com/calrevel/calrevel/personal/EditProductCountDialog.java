/*
 * A dialog for changing one cart entry's quantity: minus and plus buttons and a text field hold
 * the number, and OK sends it to the server. The constructor stores the starting quantity, cart id
 * and callback; onCreate, which runs on the first show(), builds the views and fills the field,
 * and show() then opens the keyboard. OK calls postToServer, whose callbacks go through mHandler;
 * only a reply with error 0 closes the dialog and calls onOk, while Cancel closes it and calls
 * onCancel at once. showSoftInput obtains the keyboard manager, and cancel uses it to hide the
 * keyboard.
 */
package com.calrevel.calrevel.personal;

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

import com.calrevel.calrevel.LoginUserBase;
import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.frame.SgToast;
import com.ralvovia.sgframelibrary.frame.SgUtil;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.mall.cart.SgShoppingCartService;

/**
 * 修改购物车界面数量Dialog
 */
public class EditProductCountDialog extends Dialog implements View.OnClickListener,View.OnTouchListener{

    /**
     * Both callbacks fire after the dialog has been cancelled; onOk comes only after the server
     * accepted the quantity, so a caller can read getQuantity there.
     */
    public interface OnCompleteListener {
        void onOk(EditProductCountDialog dialog);
        void onCancel(EditProductCountDialog dialog);
    }

    private Context mContext;
    private InputMethodManager mInputMethodManager;
    /**
     * Starting value written to the field in onCreate; later edits live only in mNumEdit.
     */
    private int mQuantity;
    /**
     * Sent as the "id" parameter of the update request.
     */
    private int mCartId;
    private OnCompleteListener onCompleteListener;
    private SgShoppingCartService mService;

    private ImageView mReduceBtn,mAddBtn;
    private Button mCancleBtn,mOkBtn;
    private EditText mNumEdit;

    public EditProductCountDialog(Context context,int quantity,int cartId,OnCompleteListener onCompleteListener) {
        super(context, R.style.SG_Dialog_Common);
        mContext = context;
        this.mQuantity = quantity;
        this.onCompleteListener = onCompleteListener;
        mCartId = cartId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_product_num_reduce:
                stepping(0);
                break;
            case R.id.edit_product_num_add:
                stepping(1);
                break;
            // The dialog closes first and then notifies; onCompleteListener is called without a
            // null check, so the constructor must receive a non-null listener.
            case R.id.edit_product_cancle:
                this.cancel();
                onCompleteListener.onCancel(this);
                break;
            case R.id.edit_product_ok:
                postToServer();
                break;
        }
    }

    /**
     * Sends the field text exactly as typed as "q", along with the cart id and token; the dialog
     * stays open until mHandler handles the reply.
     */
    private void postToServer(){
        if (mService == null){
            mService = new SgShoppingCartService();
        }
        mService.addParam("id",String.valueOf(mCartId));
        mService.addParam("q",mNumEdit.getText().toString());
        mService.addParam("token", LoginUserBase.getInstance().getToken());
        mService.updateQuantity(new SgService.OnServiceListener() {
            @Override
            public void success(SgModel model) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }

            @Override
            public void failure(SgModel model) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = model;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * msg.what is not read; a null model or any nonzero error shows a toast and keeps the dialog
     * open, so the user can press OK again.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            SgModel model = (SgModel) msg.obj;
            if (model == null) {
                SgToast.makeText(mContext, "网络异常更新失败.", Toast.LENGTH_LONG).show();
            } else if (model.error != 0) {
                SgToast.makeText(mContext, model.dsp, Toast.LENGTH_LONG).show();
            } else {
                // 更改完后关闭Dialog
                cancel();
                onCompleteListener.onOk(EditProductCountDialog.this);
            }
        }
    };

    /**
     * Reads the field directly, so it only works after onCreate has assigned mNumEdit.
     */
    public String getQuantity() {
        return mNumEdit.getText().toString();
    }

    // 显示键盘
    private void showSoftInput() {
        if (mNumEdit != null) {
            mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // showSoftInput only opens the keyboard, so repeated calls from show() or another
            // touch-up keep it visible.
            mNumEdit.requestFocus();
            mInputMethodManager.showSoftInput(mNumEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // 加减处理, type：0减 1加
    private void stepping(int type) {
        // Example: "5" steps to 4 or 6, "1" stays 1 on minus, and an empty field becomes 1 for
        // either button.
        if (mNumEdit != null) {
            String value = mNumEdit.getText().toString();
            if (!TextUtils.isEmpty(value)) {
                int number = Integer.parseInt(value);
                switch (type){
                    case 0:
                        if (number > 1) {
                            number--;
                        }
                        break;
                    case 1:
                        number++;
                        break;
                }
                setText(number);
            } else {
                setText(1);
            }
        }
    }

    /**
     * 设置显示数量
     * @param number
     */
    public void setText(int number){
        // Called from onCreate and stepping; mNumEdit is null before onCreate, so other callers
        // must wait until the dialog has been shown.
        mNumEdit.setText(String.valueOf(number));
    }

    @Override
    public void cancel() {
        // mNumEdit is set only in onCreate, which runs inside the first show(), and show() then
        // calls showSoftInput, which assigns mInputMethodManager; so a non-null field means the
        // manager exists.
        if (mNumEdit != null) {
            mInputMethodManager.hideSoftInputFromWindow(mNumEdit.getWindowToken(), 0);
        }
        super.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is laid out at 85% of the width DPIUtil reports; for a width of 1080 that is
        // (int) 918.0 = 918.
        int width = DPIUtil.getWidth();
        //处理控件 尺寸和成员变量的关系
        View v = SgUtil.getView(R.layout.edit_product_count_layout,null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (width*0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(v,params);
        mReduceBtn = (ImageView) findViewById(R.id.edit_product_num_reduce);
        mAddBtn = (ImageView) findViewById(R.id.edit_product_num_add);
        mNumEdit = (EditText) findViewById(R.id.edit_product__et_num);
        mCancleBtn = (Button) findViewById(R.id.edit_product_cancle);
        mOkBtn = (Button) findViewById(R.id.edit_product_ok);
        mNumEdit.addTextChangedListener(mTextWatcher);
        mNumEdit.setOnTouchListener(this);
        setText(mQuantity);
        mReduceBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        // The whole starting quantity is selected, so typing replaces it.
        Selection.selectAll(mNumEdit.getText());
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touch-up is handled, and returning true consumes every touch, so the EditText's own
        // focus and cursor handling never runs; showSoftInput supplies focus and keyboard, and the
        // cursor is moved to the end here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                showSoftInput();
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    try {
                        editText.setSelection(editText.getText().toString().length());
                    } catch (Exception e) {
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on the first call, so mNumEdit exists before
        // showSoftInput runs.
        super.show();
        showSoftInput();
    }
}
