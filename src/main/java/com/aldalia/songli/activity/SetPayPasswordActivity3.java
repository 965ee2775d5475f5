/*
 * Final step of setting a payment password: the user types a password twice, the entries are
 * checked locally, and a matching pair is sent through UserApi.setCodePay together with the
 * verification code and the login token, closing the screen on success. onCreate reads the phone
 * and code extras and the application object, then posts message 0 to the inherited handler.
 * initView inflates the layout and routes the finish button and both clear icons to onClick.
 * dispatchTouchEvent and isShouldHideInput together hide the soft keyboard when a press lands
 * outside the focused field.
 */
package com.aldalia.songli.activity;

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
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

//设置支付密码 3
public class SetPayPasswordActivity3 extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag for the raw server response printed in setCodePay.
     */
    private static String TAG = SetPayPasswordActivity3.class.getSimpleName();
    private MyApp myApp;
    private EditText etPassword;
    private EditText etPasswordConfig;

    private Button btnFinish;

    private ImageView imgClearPassword;
    private ImageView imgClearPasswordConfig;
    private String phone;
    /**
     * Verification code from the previous step, passed unchanged to setCodePay; it is null if the
     * caller supplied no code extra.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");
        // The cast is needed because getToken belongs to the app's own Application subclass;
        // setCodePay reads the token from it when the request is built.
        myApp = (MyApp) getApplication();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        // findViewById only finds the bar once a content view exists, so this depends on initView
        // having already called setContentView.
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
        // Every lookup below and the title_bar lookup in initHeaderView depend on this layout
        // being set first.
        setContentView(R.layout.set_pay_password_activity3);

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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // Both fields are read at click time, so edits made after a failed check are
                // picked up on the next tap.
                String password = etPassword.getText().toString();
                String passwordConfig = etPasswordConfig.getText().toString();

                // Checks run in order and stop at the first failure, so only one toast shows:
                // "12345" fails the length check even when the second field is blank, while
                // "123456" with "123465" gets through to the mismatch check.
                if (isEmpty(password)) {
                    showShortImageToast("请输入密码");
                } else if (password.length() < 6) {
                    showShortImageToast("密码太短，请重新输入");
                } else if (isEmpty(passwordConfig)) {
                    showShortImageToast("请再次输入密码");
                } else if (!password.equals(passwordConfig)) {
                    showShortImageToast("密码输入不一致，请重新输入");
                } else {
                    // Only a non-empty pair of equal passwords of at least 6 characters reaches
                    // the server.
                    setCodePay(password);
                }

                break;
            case R.id.img_clear_password:
                // Each clear icon empties only its own field.
                etPassword.setText("");
                break;
            case R.id.img_clear_password_config:
                etPasswordConfig.setText("");
                break;
        }
    }

    private void setCodePay(final String password) {
        // Both callbacks dismiss the dialog first, so it closes however the request ends.
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.setCodePay(myApp.getToken(), code, password, new RequestListener() {
            @Override
            public void requestSuccess(String response) {
                dialog.dismiss();
                Log.i(TAG, response);
                // parseResult comes from the base class; a null return means the reply could not
                // be read and gets the data_fail toast, while a parsed result that is not a
                // success leaves the screen open.
                ResultEntity resultEntity = parseResult(response);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else if (resultEntity.isSuccess()) {
                    finish();
                } else {
                    resultEntity.getError();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, so the keyboard check runs once per gesture, and the
        // event still goes through super so the touched view receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v cannot be null here because isShouldHideInput returns false for a null
                    // view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions bypass super and go straight to the window, falling back to onTouchEvent
        // when no view consumes them, which matches the platform's default routing for non-down
        // events.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds; null focus or any other view type gives false. Bounds come from the window location
     * plus width and height: a field at (40, 300) sized 600x120 spans x 40–640 and y 300–420, so a
     * touch at (100, 350) keeps the keyboard and one at (100, 500) hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Touch inside the EditText keeps the keyboard open
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            }
            // A touch exactly on an edge fails the strict comparisons above and also ends up here.
            return true;
        }
        return false;
    }
}
