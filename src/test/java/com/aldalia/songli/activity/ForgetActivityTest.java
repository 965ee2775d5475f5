package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;

/** N26: a forgotten password reset by SMS code from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ForgetActivityTest {
    private StandInServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInServer();
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view and waits for that toast. */
    private static void tapFor(Activity activity, int id, String toast) throws Exception {
        activity.findViewById(id).performClick();
        assertTrue(toast, AppHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void resetByCodeReplacesTheOldPassword() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        Activity forget = AppHost.next();
        assertTrue(forget instanceof ForgetActivity1);
        type(forget, R.id.et_phone, "13800138000");
        TextView getCode = (TextView) forget.findViewById(R.id.tv_get_code);
        getCode.performClick();
        assertTrue(AppHost.idleUntil(() -> getCode.getText().toString().endsWith("秒重新发送")));
        type(forget, R.id.et_code, backend.store.smsCodes.get("13800138000"));
        type(forget, R.id.et_password, "654321");
        type(forget, R.id.et_password_config, "654321");
        tapFor(forget, R.id.btn_finish, "密码重置成功，请登录");
        assertTrue(forget.isFinishing());

        type(login, R.id.et_userName, "13800138000");
        type(login, R.id.et_password, "123456");
        tapFor(login, R.id.btn_login, "密码错误");
        assertFalse(login.isFinishing());
        assertTrue(AppHost.logIn("13800138000", "654321"));
    }

    @Test
    public void forgetChecksItsInput() throws Exception {
        Activity forget = Robolectric.buildActivity(ForgetActivity1.class).setup().get();
        type(forget, R.id.et_phone, "1380013800");
        tapFor(forget, R.id.tv_get_code, "请输入正确的手机号");
        type(forget, R.id.et_phone, "13700137000");
        tapFor(forget, R.id.tv_get_code, "用户不存在");
        type(forget, R.id.et_phone, "13800138000");
        String[][] cases = {{"", "", "", "请输入验证码"}, {"000000", "", "", "请输入新密码"}, {"000000", "65432", "", "密码太短，请重新输入"},
                {"000000", "654321", "", "请再次输入密码"}, {"000000", "654321", "654322", "密码输入不一致，请重新输入"},
                {"000000", "654321", "654321", "验证码错误"}};
        for (String[] c : cases) {
            type(forget, R.id.et_code, c[0]);
            type(forget, R.id.et_password, c[1]);
            type(forget, R.id.et_password_config, c[2]);
            tapFor(forget, R.id.btn_finish, c[3]);
        }
        assertEquals("123456", backend.store.users.get(0).getString("password"));
    }
}
