/*
 * Tests setting a pay password from the balance payment screen. A logged-in user with an unpaid
 * order reaches PayBalanceActivity, goes through three steps (confirm the phone, enter an SMS
 * code, type the new password twice), and then pays with that password. Helpers from
 * PlaceOrderActivityTest and PayActivityTest build the order and reach the screens. The backend
 * store supplies the sent code and is checked for the saved password and the order state. The
 * other two tests start step two or step three directly, with the extras the previous step passes,
 * and tap through each step's checks.
 */
package com.aldalia.songli.activity;

import static com.aldalia.songli.activity.CarListActivityTest.text;
import static com.aldalia.songli.activity.PlaceOrderActivityTest.shown;
import static com.aldalia.songli.activity.PlaceOrderActivityTest.started;
import static com.aldalia.songli.activity.PlaceOrderActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Setting the pay password from PayBalance's "set pay password" in three steps; and the steps' input checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SetPayPasswordActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void aNewPayPasswordSetBySmsCodeThenPays() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        // An unpaid order for the logged-in user. Paying with choice 0 here starts
        // PayBalanceActivity.
        JSONObject order = PayActivityTest.unpaidOrder(backend, 503, 5031, 50311, "13900139000|李雷");
        PayActivityTest.payWith(PayActivityTest.payScreen(order), 0);
        // started builds the screen the app started, so balance stays alive and is reused after
        // the flow.
        Activity balance = started(PayBalanceActivity.class).get();
        shown(balance, R.id.tv_set_pay_password).performClick();

        Activity step1 = AppHost.next();
        assertTrue(step1 instanceof SetPayPasswordActivity1);
        // Step one shows the logged-in user's mobile.
        assertEquals("13800138000", text(step1, R.id.tv_phone));
        step1.findViewById(R.id.btn_next).performClick();
        Activity step2 = AppHost.next();
        shown(step2, R.id.tv_get_code).performClick();
        // The code appears in smsCodes only after the send request reaches the backend, hence the
        // wait.
        String code = AppHost.idleUntil(() -> backend.store.smsCodes.get("13800138000"));
        type(step2, R.id.et_code, code);
        step2.findViewById(R.id.btn_next).performClick();
        Activity step3 = AppHost.next();
        assertTrue(step3 instanceof SetPayPasswordActivity3);
        type(step3, R.id.et_password, "135790");
        type(step3, R.id.et_password_config, "135790");
        step3.findViewById(R.id.btn_finish).performClick();
        assertTrue(AppHost.idleUntil(step3::isFinishing));
        // The new pay password is read back from the stored user for that mobile.
        assertEquals("135790", backend.store.userByMobile("13800138000").getString("payPassword"));

        // back on PayBalance the new pay password pays
        type(balance, R.id.et_password, "135790");
        // Paying with the new password completes the order: SharePayActivity starts and orderState
        // becomes 1.
        balance.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.next() instanceof SharePayActivity);
        assertEquals(1, order.getInt("orderState"));
    }

    @Test
    public void theCodeStepChecksTheCode() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPayPasswordActivity2.class).putExtra("phone", "13800138000");
        Activity step2 = Robolectric.buildActivity(SetPayPasswordActivity2.class, intent).setup().get();
        // With no code typed, the screen toasts at once instead of sending a request.
        shown(step2, R.id.btn_next).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        step2.findViewById(R.id.tv_get_code).performClick();
        String code = AppHost.idleUntil(() -> backend.store.smsCodes.get("13800138000"));
        // The typed code always differs from the one sent: 111111 if the sent code is 000000, and
        // 000000 otherwise.
        type(step2, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        step2.findViewById(R.id.btn_next).performClick();
        assertTrue(AppHost.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code leaves step two open.
        assertTrue(!step2.isFinishing());
    }

    @Test
    public void thePasswordStepChecksLengthAndConfirmation() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPayPasswordActivity3.class)
                .putExtra("phone", "13800138000").putExtra("code", "123456");
        Activity step3 = Robolectric.buildActivity(SetPayPasswordActivity3.class, intent).setup().get();
        // The checks come in a fixed order, so each tap fixes only the previous fault.
        shown(step3, R.id.btn_finish).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Five digits is rejected as too short; six digits pass.
        type(step3, R.id.et_password, "13579");
        step3.findViewById(R.id.btn_finish).performClick();
        assertEquals("密码太短，请重新输入", ShadowToast.getTextOfLatestToast());
        type(step3, R.id.et_password, "135790");
        step3.findViewById(R.id.btn_finish).performClick();
        assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
        type(step3, R.id.et_password_config, "135791");
        step3.findViewById(R.id.btn_finish).performClick();
        assertEquals("密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        // The stored pay password keeps its initial value, so none of the rejected attempts saved
        // one.
        assertEquals("666666", backend.store.userByMobile("13800138000").getString("payPassword"));
    }
}
