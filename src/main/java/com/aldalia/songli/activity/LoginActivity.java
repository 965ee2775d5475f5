/*
 * Signs the user in with a phone number and password, then keeps the session in the shared
 * application object. A valid login stores the user id, token, name and phone there, asks for push
 * permission and registers the entered phone number as the push alias. After that the screen
 * closes, or first opens ChooseRegionActivity when the account's resolved flag is not "1". A
 * completed registration returns phone and password through onActivityResult and logs in with them
 * automatically. Touch dispatch hides the soft keyboard when a press lands outside the focused
 * text field.
 */
package com.aldalia.songli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ll.libraryll.TitleBar;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.aldalia.songli.R;
import com.aldalia.songli.api.UserApi;
import com.aldalia.songli.base.BaseActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.entity.ResultEntity;
import com.aldalia.songli.entity.UserInfoLoginEntity;
import com.aldalia.songli.volley.RequestListener;

import java.lang.reflect.Type;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult; REGISTER and CHOOSE_REGION are the ones passed to
     * startActivityForResult here.
     */
    private final static int FORGET = 2;
    private final static int REGISTER = 1;
    private final static int CHOOSE_REGION = 3;

    private static String TAG = LoginActivity.class.getSimpleName();
    private EditText etUserName, etPassword;
    private ImageView imgClearUserName, imgClearPassword, imgInputType;
    private Button btnLogin;
    private TextView tvRegister, tvForget;

    private MyApp myApp;
    /**
     * True while the password is masked, which is the starting state; the eye icon flips it.
     */
    private boolean isPassword = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplication();
        // Posts message 0 to the handler inherited from the base activity.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void initHeaderView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        assert titleBar != null;
        titleBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_text));
        titleBar.setTitleText("登录");
        titleBar.IsShowBackImageView(true);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.login_activity);
        etUserName = (EditText) findViewById(R.id.et_userName);
        etPassword = (EditText) findViewById(R.id.et_password);
        imgClearUserName = (ImageView) findViewById(R.id.img_clear_userName);
        imgClearPassword = (ImageView) findViewById(R.id.img_clear_password);
        imgInputType = (ImageView) findViewById(R.id.img_input_type);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvForget = (TextView) findViewById(R.id.tv_forget);
        btnLogin = (Button) findViewById(R.id.btn_login);

        assert imgInputType != null;
        imgInputType.setOnClickListener(this);
        assert imgClearUserName != null;
        imgClearUserName.setOnClickListener(this);
        assert imgClearPassword != null;
        imgClearPassword.setOnClickListener(this);
        assert tvRegister != null;
        tvRegister.setOnClickListener(this);
        assert tvForget != null;
        tvForget.setOnClickListener(this);
        assert btnLogin != null;
        btnLogin.setOnClickListener(this);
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
            case R.id.img_clear_password:
                etPassword.setText("");
                break;
            case R.id.img_clear_userName:
                etUserName.setText("");
                break;
            case R.id.img_input_type:
                // Flips the flag first, so the branch below applies the new mode: from masked
                // (true) a tap reveals the text, and the next tap masks it again.
                isPassword = isPassword ? false : true;
                if (isPassword) {
                    imgInputType.setImageResource(R.mipmap.switch_in_hide);
                    // The hidden mode needs TYPE_CLASS_TEXT combined with the password variation.
                    // The shown mode below combines it with the visible-password variation.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgInputType.setImageResource(R.mipmap.switch_in_show);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.btn_login:
                String userName = etUserName.getText().toString();
                String password = etPassword.getText().toString();
                // The phone number is validated before the password, so with both wrong only the
                // phone message shows.
                if (!isPhoneNumberValid(userName)) {
                    showShortImageToast("请输入正确的手机号");
                    return;
                }
                if (isEmpty(password)) {
                    showShortImageToast("请输入密码");
                    return;
                }
                UserLoginWithMobile(userName, password);
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterActivity1.class);
                startActivityForResult(intent, REGISTER);
                break;
            case R.id.tv_forget:
                Intent intent1 = new Intent(this, ForgetActivity1.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Shows a progress dialog that each callback dismisses before anything else, so it closes on
     * success, server failure and network error alike.
     */
    private void UserLoginWithMobile(final String userName, String password) {
        final MyProgressDialog dialog = new MyProgressDialog(this,getResources().getString(R.string.hold_on));
        dialog.show();
        UserApi.UserLoginWithMobile(userName, password, new RequestListener() {
            @Override
            public void requestSuccess(String rspString) {
                dialog.dismiss();

                ResultEntity result = parseResult(rspString);
                if (result == null) {
                    showShortImageToast(R.string.data_fail);
                } else {
                    if (result.isSuccess()) {
                        Type mType = new TypeToken<UserInfoLoginEntity>() {
                        }.getType();
                        UserInfoLoginEntity userInfoEntity = (UserInfoLoginEntity) parseData(rspString, mType);
                        if (userInfoEntity == null) {
                            showShortToast(R.string.data_fail);
                        } else {
                            // These values feed later screens, such as the token that
                            // GetPresentActivity sends with its requests.
                            myApp.setUserId(userInfoEntity.userId);
                            myApp.setToken(userInfoEntity.token);
                            myApp.setUserName(userInfoEntity.userName);
                            myApp.setUserPhone(userInfoEntity.userMobile);
                            JPushInterface.requestPermission(LoginActivity.this);
                            // The alias is the phone number typed in, not a value from the
                            // response; the callback ignores the result code.
                            JPushInterface.setAlias(LoginActivity.this, userName, new TagAliasCallback() { // 设置别名

                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                }
                            });

                            // Both branches close this screen: "1" finishes directly, and any
                            // other value first opens ChooseRegionActivity.
                            if(userInfoEntity.resolved.equals("1")){
                                finish();
                            }else {
                                Intent intent = new Intent(LoginActivity.this, ChooseRegionActivity.class);
                                startActivityForResult(intent, CHOOSE_REGION);
                                finish();
                            }
                        }
                    } else {
                        result.getError();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                // Fills both fields with the returned phone and password and logs in straight
                // away, so the user does not retype them.
                case REGISTER:
                    String userName = data.getStringExtra("phone");
                    String password = data.getStringExtra("password");
                    etUserName.setText(userName);
                    etPassword.setText(password);
                    UserLoginWithMobile(userName,password);
                    break;
                // Closes the login screen once the region screen returns with data.
                case CHOOSE_REGION:
                    finish();
                    break;
            }
        }
    }

    /**
     * 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press (ACTION_DOWN) checks whether to hide the keyboard, then falls through to
        // the normal dispatch; moves and releases take the path below.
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
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached only when no view in the window consumed the event.
        return onTouchEvent(ev);
    }

    /**
     * 隐藏键盘方法
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // window bounds; a null focus or any other view type gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside: a field
            // at (40, 200) sized 300x80 spans x 40–340 and y 200–280, so a tap at (100, 250) keeps
            // the keyboard and a tap at (100, 300) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}
