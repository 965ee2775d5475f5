/*
 * Runs the withdrawal screen under Robolectric against the backend rule. The first test switches
 * the payout method on the selection screen to its second account, enters 50, confirms with the
 * pay password and the closing dialog, and then reads the balance and the withdrawal record from
 * the backend's store. The second test checks the toasts shown when the user has no payout account
 * and when no amount is entered. Screens are opened and closed through helpers from other test
 * classes, so each step needs the screen the step before it opened.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A withdrawal to the Alipay account chosen instead of the default card, with the pay password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class WithdrawCashActivityTest {
    /**
     * The first test reads this backend's store after the withdrawal to check the user's balance
     * and the new record.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void withdrawToTheChosenAccount() throws Exception {
        Activity withdraw = GiftPresentActivityTest.fromPersonalTab(R.id.personal_item_cashcredits);
        assertTrue(withdraw instanceof WithdrawCashActivity);
        TextView method = (TextView) withdraw.findViewById(R.id.row_1).findViewById(R.id.item_label);
        // Idles until the label matches instead of reading it at once, since the label may be
        // filled only after setup; the default method is the bank card.
        assertTrue(AppHost.idleUntil(() -> "银行卡".equals(method.getText().toString()))); // the default
        // The first store user starts with 500.00, which the final balance check depends on: 500
        // minus the 50 entered gives 450.
        assertEquals("可用余额:500.00", ((TextView) withdraw.findViewById(R.id.row_3).findViewById(R.id.item_label)).getText().toString());

        withdraw.findViewById(R.id.row_1).performClick();
        Activity select = AppHost.next();
        assertTrue(select instanceof SelectBankActivity);
        ListView accounts = (ListView) select.findViewById(R.id.mylistview);
        // Waits until both accounts are listed before clicking position 1, which would otherwise
        // have no view to click.
        assertTrue(AppHost.idleUntil(() -> accounts.getChildCount() == 2));
        shadowOf(accounts).performItemClick(1); // the Alipay account
        // Leaves the selection screen for the withdrawal screen, after which the method label
        // reads the chosen account.
        GiftPresentActivityTest.back(withdraw, select);
        assertEquals("支付宝", method.getText().toString());

        ((EditText) withdraw.findViewById(R.id.row_2_input)).setText("50");
        // With an amount entered and a method chosen, submitting opens the pay password screen
        // instead of toasting.
        withdraw.findViewById(R.id.post_btn).performClick();
        Activity password = AppHost.next();
        assertTrue(password instanceof BalancePayActivity);
        ((EditText) password.findViewById(R.id.pay_pass_word_input)).setText("666666");
        password.findViewById(R.id.confirm_btn).performClick();
        GiftPresentActivityTest.back(withdraw, password);
        // The result dialog can appear after the password screen closes, so the test idles for it
        // before clicking its positive button, which finishes the screen.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_dialog_pos_button).performClick(); // 确定
        assertTrue(withdraw.isFinishing());

        // The balance is a double, so it is compared with a tolerance of 0.001: 500 - 50 = 450.
        assertEquals(450, backend.store.users.get(0).getDouble("balance"), 0.001);
        JSONObject record = backend.store.withdrawals.get(0);
        assertEquals("支付宝", record.getString("methodName"));
        // The record keeps the amount as a two-decimal string, so 50 is stored as "50.00".
        assertEquals("50.00", record.getString("balance"));
    }

    @Test
    public void methodAndAmountChecks() throws Exception {
        // This user has no payout account, so row 1 reads 未绑定 and the method check fails before
        // the amount check is reached.
        GiftReceivedListActivityTest.logInRecipient(); // 13900139000 has no payout account
        Activity none = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
        TextView value = (TextView) none.findViewById(R.id.row_1).findViewById(R.id.item_value);
        assertTrue(AppHost.idleUntil(() -> "未绑定".equals(value.getText().toString())));
        none.findViewById(R.id.post_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请选择收款方式".equals(AppHost.toast())));

        // Switches to the user whose default method is the bank card, so the method check passes
        // and the empty amount gives the amount toast.
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity withdraw = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
        TextView method = (TextView) withdraw.findViewById(R.id.row_1).findViewById(R.id.item_label);
        assertTrue(AppHost.idleUntil(() -> "银行卡".equals(method.getText().toString())));
        withdraw.findViewById(R.id.post_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请选择提现金额.".equals(AppHost.toast())));
    }
}
