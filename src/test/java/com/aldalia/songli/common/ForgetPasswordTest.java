/*
 * Walks the forgotten-password path from the login screen through its three screens (phone number,
 * SMS code, new password), then proves the change by logging in with the old and then the new
 * password. A second test builds each screen directly, with the intent extras the flow passes
 * along, to reach its input checks. Both tests start from freshProcess, so no earlier login or
 * cached page carries over. SMS codes are read from the backend store, because the screens only
 * send them.
 */
package com.aldalia.songli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.frame.SgDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Find the password from the login screen: phone, SMS code, new password; afterwards only the new one works. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // Clears the personal page singleton and the logged-in user, so openLogin finds the
        // logged-out header.
        LoginActivityTest.freshProcess();
    }

    @Test
    public void newPasswordReplacesTheOld() throws Exception {
        Activity login = LoginActivityTest.openLogin();
        login.findViewById(R.id.login_page_find_password).performClick();
        Activity phone = AppHost.next();
        assertTrue(phone instanceof ForgetPasswordActivity);
        ((EditText) phone.findViewById(R.id.register_number_editText)).setText("13800138000");
        phone.findViewById(R.id.register_button).performClick();
        // Waits until the phone check has opened its confirmation dialog, then hands that dialog
        // back.
        SgDialog sendCode = AppHost.idleUntil(() -> (SgDialog) ShadowDialog.getLatestDialog());
        assertEquals("我确定将验证码发送到该手机", sendCode.mMessage.getText().toString());
        // In this dialog the negative button is the one that confirms sending the code.
        sendCode.mNegBtn.performClick();

        Activity code = AppHost.next();
        assertTrue(code instanceof ForgetPasswordInputMessageCodeActivity);
        // The code screen requests the SMS itself; the test waits until the backend has stored a
        // code for this number.
        String sms = AppHost.idleUntil(() -> backend.store.smsCodes.get("13800138000"));
        ((EditText) code.findViewById(R.id.input_editText1)).setText(sms);
        code.findViewById(R.id.inputNext).performClick();
        Activity password = AppHost.next();
        assertTrue(password instanceof ForgetPasswordSetPassWordActivity);
        ((EditText) password.findViewById(R.id.set_editText1)).setText("654321");
        password.findViewById(R.id.complete).performClick();
        assertTrue(LoginActivityTest.toasted("修改成功"));
        // A successful change finishes the password screen.
        assertTrue(password.isFinishing());

        // the old password is refused, the new one logs in
        ((EditText) login.findViewById(R.id.login_input_name)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_input_password)).setText("123456");
        // The login screen is still open beneath the finished flow, so the same fields are reused.
        login.findViewById(R.id.login_comfirm_button).performClick();
        assertTrue(LoginActivityTest.toasted("密码错误"));
        ((EditText) login.findViewById(R.id.login_input_password)).setText("654321");
        login.findViewById(R.id.login_comfirm_button).performClick();
        // A good login finishes the login screen, and the token LoginUserBase keeps must match the
        // one the backend stored for that user.
        assertTrue(AppHost.idleUntil(login::isFinishing));
        assertEquals(backend.store.userByMobile("13800138000").getString("token"), LoginUserBase.getInstance().getToken());
    }

    @Test
    public void inputChecksOfTheThreeScreens() throws Exception {
        // No login or earlier screen is needed; each screen is built on its own.
        Activity phone = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        phone.findViewById(R.id.register_button).performClick();
        assertTrue(LoginActivityTest.toasted("请输入手机号码"));
        ((EditText) phone.findViewById(R.id.register_number_editText)).setText("13700137000");
        phone.findViewById(R.id.register_button).performClick();
        // 13700137000 is not a user in the store, so the phone check refuses it.
        assertTrue(LoginActivityTest.toasted("用户不存在"));

        // Extra m carries the phone number that the code and password screens read.
        Intent withPhone = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordInputMessageCodeActivity.class).putExtra("m", "13800138000");
        Activity code = Robolectric.buildActivity(ForgetPasswordInputMessageCodeActivity.class, withPhone).setup().get();
        // Waiting for the stored code ensures the screen's own send has finished before the checks
        // run.
        String sms = AppHost.idleUntil(() -> backend.store.smsCodes.get("13800138000"));
        code.findViewById(R.id.inputNext).performClick();
        assertTrue(LoginActivityTest.toasted("请输入验证码."));
        ((EditText) code.findViewById(R.id.input_editText1)).setText("000000".equals(sms) ? "111111" : "000000");
        code.findViewById(R.id.inputNext).performClick();
        assertTrue(LoginActivityTest.toasted("验证码错误"));

        // withPhone now also carries the valid code, so only the empty password is left to fail.
        Activity password = Robolectric.buildActivity(ForgetPasswordSetPassWordActivity.class, withPhone.putExtra("code", sms)).setup().get();
        password.findViewById(R.id.complete).performClick();
        assertTrue(LoginActivityTest.toasted("请输入密码."));
        assertFalse(password.isFinishing());
    }
}
