/*
 * Completes a phone-number registration: the phone number and verification code come in as extras
 * on the launching Intent, and the user enters a password and confirms it. onClick checks both
 * fields and passes a valid password to RegisterWithMobile, which sends phone, code and password
 * to UserApi.RegisterWithMobile. When the reply succeeds, the phone and password go back to the
 * caller as a RESULT_OK result and the screen closes. A touch outside the focused text field hides
 * the soft keyboard.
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
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
    private static String TAG = "RegisterActivity2";

    private EditText etPassword;
    private EditText etPasswordConfig;
    private Button btnFinish;
    private ImageView imgClearPassword;
    private ImageView imgClearPasswordConfig;

    /**
     * These come from the "phone" and "code" extras of the launching Intent; getStringExtra yields
     * null when an extra is missing. Both values are sent unchanged with the registration request.
     */
    private String phone;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        phone = i.getStringExtra("phone");
        code = i.getStringExtra("code");
        // Message 0 goes to the handler from BaseActivity, which decides what runs next; this
        // class never calls initHeaderView or initView itself.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        assert mTitleBar != null;
        mTitleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        mTitleBar.setTitleText("验证手机");
        mTitleBar.IsShowBackImageView(true);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() { //设置左侧按钮监听
            @Override
            public void onClick(View v) {
                finish();//返回上个页面
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.regisert2_activity);
        etPassword = (EditText) findViewById(R.id.et_password);
        etPasswordConfig = (EditText) findViewById(R.id.et_password_config);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        imgClearPassword = (ImageView) findViewById(R.id.img_clear_password);
        imgClearPasswordConfig = (ImageView) findViewById(R.id.img_clear_password_config);

        assert btnFinish != null;
        btnFinish.setOnClickListener(this);
        assert imgClearPassword != null;
        imgClearPassword.setOnClickListener(this);
        assert imgClearPasswordConfig != null;
        imgClearPasswordConfig.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void setData() {

    }

    /**
     * The finish button checks in a fixed order and stops at the first failure with a single
     * toast: empty password, fewer than 6 characters, empty confirmation, then mismatch. For
     * example, "12345" is rejected as too short before the confirmation is read, and "abcdef" with
     * "abcdeg" passes the length check but fails equality.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                String password = etPassword.getText().toString();
                String passwordConfig = etPasswordConfig.getText().toString();
                if (isEmpty(password)) {
                    showShortImageToast("请输入密码");
                } else if (password.length() < 6) {
                    showShortImageToast("密码太短，请重新输入");
                } else if (isEmpty(passwordConfig)) {
                    showShortImageToast("请再次输入密码");
                } else if (!password.equals(passwordConfig)) {
                    showShortImageToast("密码输入不一致，请重新输入");
                } else {
                    RegisterWithMobile(password);
                }
                break;
            case R.id.img_clear_password:
                etPassword.setText("");
                break;
            case R.id.img_clear_password_config:
                etPasswordConfig.setText("");
                break;
        }
    }

    /**
     * Each callback dismisses the progress dialog before anything else. A null parse shows a
     * data-failure toast. On success the phone and password are put in the result Intent for the
     * caller, RESULT_OK is set and the activity finishes. A network error shows a toast and leaves
     * the screen open for another try.
     */
    private void RegisterWithMobile(final String password) {
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.RegisterWithMobile(phone, code, password, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                dialog.dismiss();
                Log.i(TAG, result);
                ResultEntity entity = parseResult(result);
                if (entity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (entity.isSuccess()) {
                    Intent i = new Intent();
                    i.putExtra("phone", phone);
                    i.putExtra("password", password);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    String error = entity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    //键盘处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked: when the focused view is a text field and the touch lands
        // outside it, the keyboard is hidden, and the event still goes through normal dispatch
        // either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch is outside the box made from its
     * window position plus its width and height; because the tests are strict, a touch exactly on
     * an edge counts as outside. Example: a field at left 40, top 300, 200 wide and 50 high gives
     * false for (100, 320) and true for (100, 400).
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框本身
                return false;
            } else {
                return true;
            }
        }
        return isHide;
    }

}
