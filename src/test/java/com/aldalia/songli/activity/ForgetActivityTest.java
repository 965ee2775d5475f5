/*
 * Tests the password-reset screen: request an SMS code, type the code the backend stored, set a
 * new password, then confirm that only the new password logs in. The second test walks the
 * screen's checks with bad input until the server rejects the code, and the stored password stays
 * unchanged.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A forgotten password reset by SMS code from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ForgetActivityTest {
    /**
     * A fresh Backend for each test; its store holds the SMS codes and users read below.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void resetByCodeReplacesTheOldPassword() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        Activity forget = AppHost.next();
        assertTrue(forget instanceof ForgetActivity1);
        AppHost.type(forget, R.id.et_phone, "13800138000");
        TextView getCode = (TextView) forget.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // A countdown label ending in 秒重新发送 shows the code request went through, so smsCodes now
        // holds a code for this phone.
        assertTrue(AppHost.idleUntil(() -> getCode.getText().toString().endsWith("秒重新发送")));
        // The code is read straight from the backend store instead of from any message.
        AppHost.type(forget, R.id.et_code, backend.store.smsCodes.get("13800138000"));
        AppHost.type(forget, R.id.et_password, "654321");
        AppHost.type(forget, R.id.et_password_config, "654321");
        AppHost.tapFor(forget, R.id.btn_finish, "密码重置成功，请登录");
        assertTrue(forget.isFinishing());

        AppHost.type(login, R.id.et_userName, "13800138000");
        AppHost.type(login, R.id.et_password, "123456");
        // The old password is now refused, and the login screen stays open.
        AppHost.tapFor(login, R.id.btn_login, "密码错误");
        assertFalse(login.isFinishing());
        assertTrue(AppHost.logIn("13800138000", "654321"));
    }

    @Test
    public void forgetChecksItsInput() throws Exception {
        Activity forget = Robolectric.buildActivity(ForgetActivity1.class).setup().get();
        // Ten digits fails the phone format check before any code is sent; 13700137000 is well
        // formed but has no user.
        AppHost.type(forget, R.id.et_phone, "1380013800");
        AppHost.tapFor(forget, R.id.tv_get_code, "请输入正确的手机号");
        AppHost.type(forget, R.id.et_phone, "13700137000");
        AppHost.tapFor(forget, R.id.tv_get_code, "用户不存在");
        AppHost.type(forget, R.id.et_phone, "13800138000");
        // Each row holds code, new password, confirmation and expected toast. Each row clears one
        // more check: empty code, empty password, five characters (too short while six pass),
        // empty confirmation, mismatch, and finally the server refusing code 000000.
        String[][] cases = {{"", "", "", "请输入验证码"}, {"000000", "", "", "请输入新密码"}, {"000000", "65432", "", "密码太短，请重新输入"},
                {"000000", "654321", "", "请再次输入密码"}, {"000000", "654321", "654322", "密码输入不一致，请重新输入"},
                {"000000", "654321", "654321", "验证码错误"}};
        for (String[] c : cases) {
            AppHost.type(forget, R.id.et_code, c[0]);
            AppHost.type(forget, R.id.et_password, c[1]);
            AppHost.type(forget, R.id.et_password_config, c[2]);
            AppHost.tapFor(forget, R.id.btn_finish, c[3]);
        }
        // The first stored user's password is still 123456 after all the refused attempts.
        assertEquals("123456", backend.store.users.get(0).getString("password"));
    }
}
