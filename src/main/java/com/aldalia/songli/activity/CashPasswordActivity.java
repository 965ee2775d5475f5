/*
 * Collects the payment password for a withdrawal. The account id and amount text arrive as Intent
 * extras from the withdrawal screen. Submitting a non-empty password sends id, amount and password
 * in one cash request. On success this screen closes and ShareCashActivity opens; on failure or a
 * network error it stays open. A link opens SetPayPasswordActivity1, and touches outside the
 * focused EditText hide the keyboard, as on the withdrawal screen.
 */
package com.aldalia.songli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class CashPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "CashPasswordActivity";

    private MyApp myApp;

    /**
     * Set to -1 when the "id" extra is absent.
     */
    private int id;//提现账号id
    /**
     * Kept as the text the user typed, and null if the extra is absent.
     */
    private String money;//提现金额

    private EditText etPassword;
    private TextView tvSetPassword;
    private Button btnSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extras are read here, before any click can happen, so cash() always sees the values
        // set at creation.
        id = intent.getIntExtra("id", -1);
        money = intent.getStringExtra("money");

        myApp = (MyApp) getApplication();
        // Posts message 0 to the inherited handler. Nothing is fetched, since loadData and setData
        // are empty.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("支付密码");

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
        setContentView(R.layout.cash_password_activity);

        etPassword = (EditText) findViewById(R.id.et_password);
        tvSetPassword = (TextView) findViewById(R.id.tv_set_pay_password);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        assert tvSetPassword != null;
        tvSetPassword.setOnClickListener(this);
        assert btnSubmit != null;
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Left empty because everything this screen needs comes in through the Intent.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_pay_password://设置支付密码
                Intent intent = new Intent(this, SetPayPasswordActivity1.class);
                startActivity(intent);
                break;
            case R.id.btn_submit://提交
                String password = etPassword.getText().toString();
                // Only emptiness is checked. No length or format check happens before the request.
                if (isEmpty(password)) {
                    showShortImageToast("请输入支付密码");
                    return;
                }

                cash(password);
                break;
        }

    }

    /**
     * Sends token, account id, amount and password in a single request. The outcome is reported
     * only through toasts or the screen change on success.
     */
    private void cash(String payPassword) {
        UserApi.cash(myApp.getToken(), id, money, payPassword, new RequestListener() {
            @Override
            public void requestSuccess(String data) {
                Log.i(TAG, data);

                ResultEntity result = parseResult(data);
                if (result == null) {//请求失败
                    showShortImageToast(R.string.data_fail);
                }else {
                    if (result.isSuccess()) {//请求成功
                        // finish() only schedules the close, so the startActivity call after it
                        // still opens the next screen. Back navigation then skips the password
                        // entry.
                        finish();
                        Intent intent = new Intent(CashPasswordActivity.this, ShareCashActivity.class);
                        startActivity(intent);
                    } else {//请求失败
                        result.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                // A network error leaves the screen open with the typed password, so the user can
                // resubmit.
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    /**
     * 点击空白区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Works the same way as the withdrawal screen. On ACTION_DOWN outside the focused EditText
        // it hides the keyboard, then passes the event on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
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

    /**
     * Returns true only for a focused EditText touched strictly outside its window-coordinate
     * bounds. Touches on the edge count as outside.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
