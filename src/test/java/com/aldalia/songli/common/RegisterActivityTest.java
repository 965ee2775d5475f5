/*
 * Registers a new mobile number from the login screen across three screens (phone, SMS code,
 * password), then logs that number in. A second test builds each screen directly to trigger its
 * input checks. The code screen's button counts down after sending. The test moves the main
 * looper's clock past the countdown rather than waiting in real time. The saved password is read
 * back from the backend store. The later login opening UserMarkActivity shows that the fresh user
 * still has no region.
 */
package com.aldalia.songli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.personal.UserMarkActivity;
import com.ralvovia.sgframelibrary.frame.SgDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Register by mobile from the login screen: phone, SMS code, password; the new user can then log in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // Resets the page singleton and the logged-in user, so the login screen opens from the
        // logged-out header.
        LoginActivityTest.freshProcess();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Activity login = LoginActivityTest.openLogin();
        login.findViewById(R.id.register_link).performClick();
        Activity register = AppHost.next();
        assertTrue(register instanceof RegisterActivity);
        ((EditText) register.findViewById(R.id.register_number_editText)).setText("13700137000");
        register.findViewById(R.id.register_button).performClick();

        // the send-code dialog, then the code screen sends the SMS and counts down 120 s
        SgDialog sendCode = AppHost.idleUntil(() -> (SgDialog) ShadowDialog.getLatestDialog());
        assertEquals("我确定将验证码发送到该手机", sendCode.mMessage.getText().toString());
        sendCode.mNegBtn.performClick();
        Activity code = AppHost.next();
        assertTrue(code instanceof RegistInputMessageCodeActivity);
        Button get = (Button) code.findViewById(R.id.get);
        // While the countdown runs, the button's text ends with the seconds unit, and the button
        // is not clickable.
        assertTrue(AppHost.idleUntil(() -> get.getText().toString().endsWith("秒")));
        assertFalse(get.isClickable());
        // idleFor advances the main looper's clock by 121 seconds and runs every delayed tick due
        // in that time, one second past the countdown, so the button has reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("重新获取", get.getText().toString());

        ((EditText) code.findViewById(R.id.input_editText1)).setText(backend.store.smsCodes.get("13700137000"));
        code.findViewById(R.id.inputNext).performClick();
        Activity password = AppHost.next();
        assertTrue(password instanceof RegistSetPassWordActivity);
        ((EditText) password.findViewById(R.id.set_editText1)).setText("abc123");
        password.findViewById(R.id.complete).performClick();
        // Finishing the password screen marks a completed registration.
        assertTrue(AppHost.idleUntil(password::isFinishing));
        assertTrue(LoginActivityTest.toasted("注册成功"));
        // The store keeps the password exactly as typed.
        assertEquals("abc123", backend.store.userByMobile("13700137000").getString("password"));

        // the new user logs in (and, having no region yet, is asked for it)
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.login_input_name)).setText("13700137000");
        ((EditText) again.findViewById(R.id.login_input_password)).setText("abc123");
        again.findViewById(R.id.login_comfirm_button).performClick();
        // The login does not finish here; the new user goes on to the region screen first.
        assertTrue(AppHost.next() instanceof UserMarkActivity);
    }

    @Test
    public void inputChecksOfTheThreeScreens() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.register_button).performClick();
        assertTrue(LoginActivityTest.toasted("请输入手机号码"));
        ((EditText) register.findViewById(R.id.register_number_editText)).setText("13800138000");
        // The agreement box starts checked, so this tap unchecks it and the next attempt is
        // refused; the second tap checks it again.
        register.findViewById(R.id.register_agreement_checkBox).performClick();
        register.findViewById(R.id.register_button).performClick();
        assertTrue(LoginActivityTest.toasted("请先阅读同意注册协议"));
        register.findViewById(R.id.register_agreement_checkBox).performClick();
        register.findViewById(R.id.register_button).performClick();
        // 13800138000 is already a user in the store, so with the box checked the
        // already-registered check fires.
        assertTrue(LoginActivityTest.toasted("该手机号已注册"));

        Intent withPhone = new Intent(RuntimeEnvironment.getApplication(), RegistInputMessageCodeActivity.class).putExtra("m", "13700137000");
        Activity code = Robolectric.buildActivity(RegistInputMessageCodeActivity.class, withPhone).setup().get();
        // Waits for the screen's own SMS to be stored, so the wrong-code step below can pick a
        // value different from it.
        AppHost.idleUntil(() -> backend.store.smsCodes.get("13700137000"));
        code.findViewById(R.id.inputNext).performClick();
        assertTrue(LoginActivityTest.toasted("请输入验证码."));
        ((EditText) code.findViewById(R.id.input_editText1)).setText("000000".equals(backend.store.smsCodes.get("13700137000")) ? "111111" : "000000");
        code.findViewById(R.id.inputNext).performClick();
        assertTrue(LoginActivityTest.toasted("验证码错误"));

        // Unlike the forgot-password test, withPhone carries no code extra here; the
        // empty-password toast is still shown and the screen stays open.
        Activity password = Robolectric.buildActivity(RegistSetPassWordActivity.class, withPhone).setup().get();
        password.findViewById(R.id.complete).performClick();
        assertTrue(LoginActivityTest.toasted("请输入密码."));
        assertFalse(password.isFinishing());
    }
}
