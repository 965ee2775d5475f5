/*
 * Covers registration from the login screen. Step one sends an SMS code to a phone number and
 * checks it, step two sets the password and creates the account, and the login screen then
 * finishes with the new user logged in. The main path reads the sent code straight from the
 * backend store. It passes each finishing screen's result back by hand, because Robolectric does
 * not deliver results to the caller. The other two tests start a step directly and tap through its
 * input checks, each expecting a toast.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Registering from the login screen by SMS code, then logged in automatically. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RegisterActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void registerWithTheSmsCodeThenLoggedIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        Activity step1 = AppHost.next();
        assertTrue(step1 instanceof RegisterActivity1);
        AppHost.type(step1, R.id.et_phone, "13700137000");
        TextView getCode = (TextView) step1.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // After the request, the button counts down and is disabled, so it cannot be tapped again
        // during the wait.
        assertTrue(AppHost.idleUntil(() -> getCode.getText().toString().endsWith("秒重新发送")));
        assertFalse(getCode.isEnabled());
        // The code comes from the backend's smsCodes map for this number, which is the value the
        // server will check.
        AppHost.type(step1, R.id.et_code, backend.store.smsCodes.get("13700137000"));
        step1.findViewById(R.id.btn_next).performClick();
        Activity step2 = AppHost.next();
        assertTrue(step2 instanceof RegisterActivity2);
        AppHost.type(step2, R.id.et_password, "abc123");
        AppHost.type(step2, R.id.et_password_config, "abc123");
        step2.findViewById(R.id.btn_finish).performClick();
        // Step two finishes only once the server has registered the user.
        assertTrue(AppHost.idleUntil(step2::isFinishing));

        // each screen hands its result back to the one that started it
        shadowOf(step1).receiveResult(step2.getIntent(), shadowOf(step2).getResultCode(), shadowOf(step2).getResultIntent());
        assertTrue(step1.isFinishing());
        shadowOf(login).receiveResult(step1.getIntent(), shadowOf(step1).getResultCode(), shadowOf(step1).getResultIntent());
        assertTrue(AppHost.idleUntil(login::isFinishing));
        // The loop keeps the last user with the new mobile. If none matches, user stays null and
        // the next line throws.
        JSONObject user = null;
        for (JSONObject u : backend.store.users) {
            user = u.getString("userMobile").equals("13700137000") ? u : user;
        }
        assertEquals("abc123", user.getString("password"));
        // The app's token equals the one stored for the new user, which shows that login used its
        // account.
        assertEquals(user.getString("token"), ((MyApp) RuntimeEnvironment.getApplication()).getToken());
        // a new user completes the region next
        assertTrue(AppHost.next() instanceof ChooseRegionActivity);
    }

    @Test
    public void stepOneChecksPhoneAndCode() throws Exception {
        Activity step1 = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
        // 12345 fails the local format check. 13800138000 passes it but is already an account in
        // the backend. 13700137000 is new, so the checks move on to the code.
        AppHost.type(step1, R.id.et_phone, "12345");
        AppHost.tapFor(step1, R.id.tv_get_code, "请输入正确的手机号");
        AppHost.type(step1, R.id.et_phone, "13800138000");
        AppHost.tapFor(step1, R.id.tv_get_code, "该手机号已注册");
        AppHost.type(step1, R.id.et_phone, "13700137000");
        AppHost.tapFor(step1, R.id.btn_next, "请输入验证码");
        // A code the server did not send for this number is rejected.
        AppHost.type(step1, R.id.et_code, "000000");
        AppHost.tapFor(step1, R.id.btn_next, "验证码错误");
    }

    @Test
    public void stepTwoChecksThePasswords() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity2.class)
                .putExtra("phone", "13700137000").putExtra("code", "000000");
        Activity step2 = Robolectric.buildActivity(RegisterActivity2.class, intent).setup().get();
        // The cases run in order on one screen, each fixing the previous fault: empty, five
        // characters, no confirmation, mismatch, then matching passwords. The last case uses the
        // intent's code, which the server rejects.
        String[][] cases = {{"", "", "请输入密码"}, {"abc12", "", "密码太短，请重新输入"}, {"abc123", "", "请再次输入密码"},
                {"abc123", "abc124", "密码输入不一致，请重新输入"}, {"abc123", "abc123", "验证码错误"}};
        for (String[] c : cases) {
            AppHost.type(step2, R.id.et_password, c[0]);
            AppHost.type(step2, R.id.et_password_config, c[1]);
            AppHost.tapFor(step2, R.id.btn_finish, c[2]);
        }
        // The store still holds 2 users, so none of the cases registered one.
        assertEquals(2, backend.store.users.size());
    }
}
