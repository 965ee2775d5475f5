/*
 * Second step of setting a payment password. The user requests a verification code for the phone
 * passed from step one, then submits the code. Sending goes through UserApi.getCodePay, and only a
 * successful send starts a 90-second TimeCount that disables the "get code" text and shows the
 * remaining seconds. Submitting calls UserApi.checkCodePay, and on success forwards phone and code
 * to SetPayPasswordActivity3 and closes. Touches outside the focused text field also hide the soft
 * keyboard.
 */
package com.aldalia.songli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class SetPayPasswordActivity2 extends BaseActivity implements View.OnClickListener {

    private static String TAG = SetPayPasswordActivity2.class.getSimpleName();

    private MyApp myApp;
    /**
     * The resend countdown is created once in onCreate and reused. It is started on each
     * successful send and cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * Phone number from step one, used both for sending the code and for checking it.
     */
    private String phone;

    private EditText etCode;
    private Button btnNext;
    private ImageView imgClearPhone;
    private TextView tvGetCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        // 90,000 ms in total with a 1,000 ms interval, so the label counts down for about 90
        // seconds.
        time = new TimeCount(90000, 1000);
        phone = getIntent().getStringExtra("phone");
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before teardown stops ticks from updating tvGetCode after the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("设置支付密码");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.forget2_activity);
        etCode = (EditText) findViewById(R.id.et_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        imgClearPhone = (ImageView) findViewById(R.id.img_clear_phone);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        assert btnNext != null;
        btnNext.setOnClickListener(this);
        assert imgClearPhone != null;
        imgClearPhone.setOnClickListener(this);
        assert tvGetCode != null;
        tvGetCode.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This clear icon empties the verification-code field.
            case R.id.img_clear_phone:
                etCode.setText("");
                break;
            case R.id.btn_next:
                String code = etCode.getText().toString();
                // Locally only emptiness is checked. Whether the code is correct is decided by the
                // checkCodePay response.
                if(isEmpty(code)){
                    showShortImageToast("请输入验证码");
                }else{
                    checkCodePay(phone, code);
                }
                break;
            case R.id.tv_get_code:
                getCodePay(phone);
                break;

        }
    }

    /**
     * Asks the server to send a code to phone behind a progress dialog. Both callbacks dismiss the
     * dialog first.
     */
    private void getCodePay(final String phone){
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.getCodePay(myApp.getToken(), phone, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                dialog.dismiss();
                Log.i(TAG, json);
                ResultEntity resultEntity = parseResult(json);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        // The countdown starts only after the server confirms the send. On a
                        // failure tvGetCode stays enabled, so the user can tap again right away.
                        time.start();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    private void checkCodePay(final String phone, final String code){
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.checkCodePay(myApp.getToken(), phone, code, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                dialog.dismiss();
                Log.i(TAG, json);
                ResultEntity resultEntity = parseResult(json);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    // Phone and code are both forwarded so step three has them. finish() removes
                    // this step from the back stack.
                    if (resultEntity.isSuccess()) {
                        Intent intent = new Intent(SetPayPasswordActivity2.this, SetPayPasswordActivity3.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("code", code);
                        startActivity(intent);
                        finish();
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    // Hides the soft keyboard when touching outside the focused input field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard is hidden if the touch lands outside the focused
        // EditText. The event is then dispatched normally, so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions follow the same route as the default Activity dispatch: the window's views
        // first, then onTouchEvent if none consumed the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch point lies outside its window
     * rectangle. A null or non-EditText focus gives false.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            // Example: a field at left 40, top 300, 600 wide and 100 high; a touch at (700, 350)
            // is past right 640, so the method returns true.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Drives the resend label on tvGetCode for the activity, and each tick and finish runs on the
     * main thread.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the value. For example, 42,300 ms left shows 42. Disabling
            // on every tick keeps repeated taps from sending again while the countdown runs.
            tvGetCode.setText((millisUntilFinished / 1000) + "秒重新发送");
            tvGetCode.setEnabled(false);
            tvGetCode.setTextColor(ContextCompat.getColor(SetPayPasswordActivity2.this, R.color.white));
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label is reset and the text is enabled again, so
            // another code can be requested.
            tvGetCode.setText("获取验证码");
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(ContextCompat.getColor(SetPayPasswordActivity2.this, R.color.white));
        }
    }
}
