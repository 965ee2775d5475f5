/*
 * Walks a withdrawal from the wallet through CashActivity, the account chooser and
 * CashPasswordActivity, then checks the backend store's balance and withdrawal record. A second
 * test feeds CashActivity bad amounts one at a time to pin the order of its checks. Robolectric
 * does not route results between screens, so returnResult delivers a finished screen's result to
 * the screen that started it. The static helpers are package-private and are used by
 * CashTypeListActivityTest too.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Withdrawing from the wallet to a chosen account with the pay password; CashActivity's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CashActivityTest {
    /**
     * The rule gives each test its own backend, whose store the assertions read after the flow
     * ends.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // receiveResult matches the finished screen's starting intent against the caller's
        // recorded startActivityForResult to recover the request code, so the caller's
        // onActivityResult sees the right request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static boolean toasted(String text) throws Exception {
        // Only the latest toast is compared, so checking the same text twice in a row could pass
        // on a stale toast. In the amount checks a different message always comes between the two
        // "请输入提现金额" checks.
        return AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())) != null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawsPartOfTheBalanceToAChosenAccount() throws Exception {
        // The first phone number belongs to the user who, per the checks below, has a 500.00
        // balance and two accounts.
        Activity wallet = WalletActivityTest.fromMyTab("13800138000", R.id.layout_wallet);
        assertTrue(AppHost.idleUntil(() -> wallet.findViewById(R.id.tv_cash) != null));
        wallet.findViewById(R.id.tv_cash).performClick();
        Activity cash = AppHost.next();
        assertTrue(cash instanceof CashActivity);
        // the first account is the default; the Alipay one is chosen instead
        assertTrue(AppHost.idleUntil(() -> cash.findViewById(R.id.tv_cash_type_num) != null
                && "工商银行小礼6222020200112233445".equals(text(cash, R.id.tv_cash_type_num))));
        assertTrue(AppHost.idleUntil(() -> "可用余额￥500.00".equals(text(cash, R.id.tv_balance))));
        // Tapping the account row opens the chooser, whose two rows match the two accounts seeded
        // for this user.
        cash.findViewById(R.id.layout_cash).performClick();
        Activity chooser = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> chooser.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) chooser.findViewById(R.id.recyclerView)).getChildCount() == 2));
        ((RecyclerView) chooser.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        // fl_right confirms the second row and finishes the chooser; its result only reaches
        // CashActivity through returnResult.
        chooser.findViewById(R.id.fl_right).performClick();
        returnResult(cash, chooser);
        assertEquals("支付宝", text(cash, R.id.tv_cash_type));
        assertEquals("小礼xiaoli@example.com", text(cash, R.id.tv_cash_type_num));

        // tv_cash_all fills in the whole balance with two decimals; the field is then overwritten
        // with 120 to withdraw only part of it.
        cash.findViewById(R.id.tv_cash_all).performClick();
        EditText amount = (EditText) cash.findViewById(R.id.et_cash_num);
        assertEquals("500.00", amount.getText().toString());
        amount.setText("120");
        // The password screen opens only once the amount and the account have passed
        // CashActivity's checks.
        cash.findViewById(R.id.btn_submit).performClick();
        Activity password = AppHost.next();
        assertTrue(password instanceof CashPasswordActivity);
        // The empty, wrong and correct passwords are tried in turn; each earlier attempt must
        // leave the screen open for the next.
        password.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("请输入支付密码"));
        ((EditText) password.findViewById(R.id.et_password)).setText("111111");
        password.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("支付密码错误"));
        ((EditText) password.findViewById(R.id.et_password)).setText("666666");
        password.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.next() instanceof ShareCashActivity);
        assertTrue(password.isFinishing());

        // 500 minus 120 leaves 380, and the record keeps the amount as a two-decimal string.
        assertEquals(380.0, backend.store.users.get(0).getDouble("balance"), 0.001);
        JSONObject record = backend.store.withdrawals.get(0);
        assertEquals("120.00", record.getString("balance"));
        assertEquals("xiaoli@example.com", record.getString("payee"));
        // back in the wallet: the new balance and the record
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(wallet);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wallet);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(wallet.findViewById(R.id.recyclerView)).containsAll(Arrays.asList(
                "￥380.00", "支付宝", "小礼(xiaoli@example.com)", "￥120.00", "审核中")))); // both the balance's and the records' replies
    }

    @Test
    public void cashChecksAmountBalanceAndAccount() throws Exception {
        // the second user has a balance of 0 and no account
        Activity cash = WalletActivityTest.fromMyTab("13900139000", R.id.layout_cash);
        assertTrue(AppHost.idleUntil(() -> cash.findViewById(R.id.tv_cash_type_num) != null
                && "未绑定".equals(text(cash, R.id.tv_cash_type_num))));
        assertTrue(AppHost.idleUntil(() -> "可用余额￥0.00".equals(text(cash, R.id.tv_balance)))); // 提现 reads the balance
        EditText amount = (EditText) cash.findViewById(R.id.et_cash_num);
        // The empty field fails first. 1 exceeds the balance of 0, a lone point counts as no
        // amount, and 0 passes both amount checks to reach the account check. The checks therefore
        // run as amount, limit, then account.
        cash.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("请输入提现金额"));
        amount.setText("1");
        cash.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("提现金额超限，请重新输入"));
        amount.setText("."); // the decimal field takes a lone point
        cash.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("请输入提现金额"));
        amount.setText("0");
        cash.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("请选择提现帐号"));
        // No attempt got past CashActivity's checks, so the store holds no withdrawal.
        assertTrue(backend.store.withdrawals.isEmpty());
    }
}
