/*
 * Handles the phone-verification step of registration. Tapping the get-code text checks the number
 * with CheckMobileRegister; only if that succeeds does SendOutRegisterCode send a code, and only a
 * successful send starts the 90-second countdown that locks the get-code text. The Next button
 * validates both fields, then calls CheckCodeRegister, and on success opens RegisterActivity2 for
 * result with the phone and code. When that activity returns data, the phone and password are
 * passed back to this activity's caller. Touches outside the focused EditText hide the soft
 * keyboard.
 */
package com.aldalia.songli.activity;

import android.content.Context;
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
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener {
    private static String TAG = "RegisterActivity1";
    private EditText etPhone, etCode;
    private TextView tvGetCode;
    private Button btnNext;
    private ImageView imgClearPhone, imgClearCode;
    /**
     * The countdown shared by the send step and onDestroy; it is created in onCreate and started
     * only after a code has been sent.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 90000 ms in total with a tick every 1000 ms, so the label counts down from about 90.
        time = new TimeCount(90000, 1000);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so that no later tick or finish touches tvGetCode after
        // the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("验证手机");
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
        setContentView(R.layout.regisert1_activity);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        imgClearPhone = (ImageView) findViewById(R.id.img_clear_phone);
        imgClearCode = (ImageView) findViewById(R.id.img_clear_code);
        assert tvGetCode != null;
        tvGetCode.setOnClickListener(this);
        assert btnNext != null;
        btnNext.setOnClickListener(this);
        assert imgClearPhone != null;
        imgClearPhone.setOnClickListener(this);
        assert imgClearCode != null;
        imgClearCode.setOnClickListener(this);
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
            case R.id.img_clear_phone:
                etPhone.setText("");
                break;
            case R.id.img_clear_code:
                etCode.setText("");
                break;
            case R.id.tv_get_code:
                String phone = etPhone.getText().toString();
                // An invalid number stops here with a toast, and no request is made.
                if (!isPhoneNumberValid(phone)) {
                    showShortImageToast("请输入正确的手机号");
                    return;
                }
                // This check is the first step of a chain; the code is only sent from its success
                // callback.
                CheckMobileRegister(phone);
                break;
            case R.id.btn_next:
                String phoneStr = etPhone.getText().toString();
                String codeStr = etCode.getText().toString();
                if (!isPhoneNumberValid(phoneStr)) {
                    showShortImageToast("请输入正确的手机号");
                    return;
                }
                // Only emptiness is checked here; the server decides whether the code is correct.
                if (isEmpty(codeStr)) {
                    showShortImageToast("请输入验证码");
                    return;
                }
                CheckCodeRegister(phoneStr, codeStr);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is relayed whenever data is present, whatever resultCode is. The phone and
        // password are passed back with RESULT_OK.
        if (data != null) {
            switch (requestCode) {
                // Request code 1 matches the startActivityForResult call in CheckCodeRegister.
                case 1:
                    String phone = data.getStringExtra("phone");
                    String password = data.getStringExtra("password");
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    intent.putExtra("password", password);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    private void CheckMobileRegister(final String phone) {
        // Each request shows its own progress dialog and dismisses it in both the success and
        // error callbacks, so a failed request does not leave it on screen.
        final MyProgressDialog dialog = new MyProgressDialog(RegisterActivity1.this, getResources().getString(R.string
                .hold_on));
        dialog.show();
        UserApi.CheckMobileRegister(phone, new RequestListener() {
            @Override
            public void requestSuccess(String resultStr) {
                dialog.dismiss();
                Log.i(TAG, resultStr);
                ResultEntity entity = parseResult(resultStr);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        SendOutRegisterCode(phone);
                    } else {
                        // On a failed check no code is sent and the countdown does not start, so
                        // the get-code text stays enabled.
                        entity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    private void SendOutRegisterCode(final String phone) {
        final MyProgressDialog dialog = new MyProgressDialog(RegisterActivity1.this, getResources().getString(R.string
                .hold_on));
        dialog.show();
        UserApi.SendOutRegisterCode(phone, new RequestListener() {
            @Override
            public void requestSuccess(String resultStr) {
                dialog.dismiss();
                Log.i(TAG, resultStr);
                ResultEntity entity = parseResult(resultStr);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        // The countdown starts only after a successful send; onTick disables
                        // tvGetCode, which blocks repeat taps until onFinish re-enables it.
                        time.start();
                    } else {
                        entity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    private void CheckCodeRegister(final String phone, final String codeStr) {
        final MyProgressDialog dialog = new MyProgressDialog(RegisterActivity1.this, getResources().getString(R.string
                .hold_on));
        dialog.show();
        UserApi.CheckCodeRegister(phone, codeStr, new RequestListener() {
            @Override
            public void requestSuccess(String resultStr) {
                dialog.dismiss();
                Log.i(TAG, resultStr);
                ResultEntity entity = parseResult(resultStr);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (entity.isSuccess()) {
                        Intent intent = new Intent(RegisterActivity1.this, RegisterActivity2.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("code", codeStr);
                        // The phone and code are forwarded so the next step can complete
                        // registration with them.
                        startActivityForResult(intent, 1);
                    } else {
                        entity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the original label and re-enables the text so that a new code can be
            // requested.
            tvGetCode.setText("获取验证码");
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division drops the fraction: 89500 ms left shows as 89.
            tvGetCode.setText(millisUntilFinished / 1000 + "秒重新发送");
            tvGetCode.setEnabled(false);
            tvGetCode.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.white));
        }
    }


    // 点击空白键盘消失的代码
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs only on ACTION_DOWN, and the event is still dispatched normally
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns false for null.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // The field's window position is compared with the touch point. For example, at left
            // 40, top 300, width 600 and height 100, the box is 40..640 by 300..400, so a tap at
            // (700, 350) counts as outside and hides the keyboard.
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // When nothing has focus, or the focused view is not an EditText, the keyboard is left
        // alone.
        return false;
    }
}
