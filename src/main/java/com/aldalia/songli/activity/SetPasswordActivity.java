/*
 * Changes the login password. There are three fields (old, new, confirm), each with its own clear
 * icon. The finish button validates them in a fixed order and, only if every check passes, calls
 * setPassword. That method sends the old and new values with the current token through
 * UserApi.setPassword. On success it reads a fresh token from the same response into MyApp before
 * closing, so later requests use it.
 */
package com.aldalia.songli.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResetPasswordEntity;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = SetPasswordActivity.class.getSimpleName();

    private MyApp myApp;

    /**
     * Each input field is paired with the clear icon below it, and that icon's click empties only
     * that field.
     */
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPasswordConfig;
    private ImageView imgClearOld;
    private ImageView imgClearNew;
    private ImageView imgClearNewConfig;
    private Button btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("修改密码");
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
        setContentView(R.layout.set_password_activity);
        etOldPassword = (EditText) findViewById(R.id.et_old);
        etNewPassword = (EditText) findViewById(R.id.et_new);
        etNewPasswordConfig = (EditText) findViewById(R.id.et_new_config);
        imgClearOld = (ImageView) findViewById(R.id.img_clear_old);
        imgClearNew = (ImageView) findViewById(R.id.img_clear_new);
        imgClearNewConfig = (ImageView) findViewById(R.id.img_clear_new_config);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        assert imgClearOld != null;
        imgClearOld.setOnClickListener(this);
        assert imgClearNew != null;
        imgClearNew.setOnClickListener(this);
        assert imgClearNewConfig != null;
        imgClearNewConfig.setOnClickListener(this);
        assert btnFinish != null;
        btnFinish.setOnClickListener(this);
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
            case R.id.img_clear_old:
                etOldPassword.setText("");
                break;
            case R.id.img_clear_new:
                etNewPassword.setText("");
                break;
            case R.id.img_clear_new_config:
                etNewPasswordConfig.setText("");
                break;
            case R.id.btn_finish:
                String passwordOld = etOldPassword.getText().toString();
                String passwordNew = etNewPassword.getText().toString();
                String passwordNewConfig = etNewPasswordConfig.getText().toString();
                // The checks run in this order: old password present, new password present, new
                // password at least 6 characters, confirmation present, and confirmation equal to
                // the new password. Example: old "abc" and new "12345" stops at the length check
                // with the too-short toast, and the confirmation is never examined. Only the new
                // password has a length rule.
                if (isEmpty(passwordOld)) {
                    showShortImageToast("请输入旧密码");
                } else {
                    if (isEmpty(passwordNew)) {
                        showShortImageToast("请输入新密码");
                    } else {
                        if (passwordNew.length() < 6) {
                            showShortImageToast("密码太短，请重新输入");
                        } else {
                            if (isEmpty(passwordNewConfig)) {
                                showShortImageToast("请再次输入新密码");
                            } else {
                                // String.equals is exact and case-sensitive. So "Abc123" against
                                // "abc123" gets the mismatch toast and no request is sent.
                                if (passwordNew.equals(passwordNewConfig)) {
                                    setPassword(passwordOld, passwordNew);
                                } else {
                                    showShortImageToast("密码输入不一致，请重新输入");
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs the password-change request behind a progress dialog. Both callbacks dismiss the dialog
     * before acting on the outcome.
     */
    private void setPassword(String oldPassword, String newPassword){
        final MyProgressDialog dialog = new MyProgressDialog(this, getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.setPassword(myApp.getToken(), oldPassword, newPassword, new RequestListener() {
            @Override
            public void requestSuccess(String json) {
                dialog.dismiss();
                ResultEntity resultEntity = parseResult(json);
                if (resultEntity == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (resultEntity.isSuccess()) {
                        // The same JSON is parsed twice. It is read first as a generic result for
                        // the success flag, then as ResetPasswordEntity to reach the new token.
                        Type type = new TypeToken<ResetPasswordEntity>(){}.getType();
                        ResetPasswordEntity bean = (ResetPasswordEntity) parseData(json, type);
                        // A success response without a readable entity keeps the screen open. The
                        // token is not replaced in that case.
                        if (bean == null) {
                            showShortToast(R.string.data_fail);
                        } else {
                            // The token is stored before finish(), so any later UserApi call that
                            // reads myApp.getToken() sends the one issued for the new password.
                            myApp.setToken(bean.token);
                            finish();
                        }
                    } else {
                        resultEntity.getError();
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Network or server failures only show a toast. The entered passwords stay in
                // their fields for a retry.
                dialog.dismiss();
                showShortImageToast(R.string.load_result_fail);
            }
        });
    }
}
