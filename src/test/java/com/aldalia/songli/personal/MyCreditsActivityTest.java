/*
 * Logs in the older account, opens the credits screen and cashes out once, checking both the
 * screen and the withdrawal stored in the backend.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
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

/** The user's credits, and turning them into cash paid to the payout account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyCreditsActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void showsTheCreditsAndCashesThemOut() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity credits = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        TextView value = (TextView) credits.findViewById(R.id.credits_val);
        // The credits value arrives after loading, so it is polled until it reads 1250.
        assertTrue(AppHost.idleUntil(() -> "1250".equals(value.getText().toString())));

        credits.findViewById(R.id.comfirm_btn).performClick();
        // One confirm click cashes out 1200 of the 1250 credits, so 1250 − 1200 leaves 50 on
        // screen, and the toast confirms the request.
        assertTrue(AppHost.idleUntil(() -> "50".equals(value.getText().toString())));
        assertTrue(AppHost.idleUntil(() -> "提现成功.等待财务转帐.".equals(AppHost.toast())));
        // 1200 credits made 12 yuan, paid to the first payout account
        assertEquals("12.00", backend.store.withdrawals.get(0).getString("balance"));
        // methodName holds the bank name of the payout account that the withdrawal went to.
        assertEquals("工商银行", backend.store.withdrawals.get(0).getString("methodName"));
    }
}
