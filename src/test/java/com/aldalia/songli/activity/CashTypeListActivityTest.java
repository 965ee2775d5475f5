/*
 * Covers the withdrawal-account list reached from the wallet: deleting through a two-button
 * confirmation dialog, adding a bank card and an Alipay account through a kind chooser and a form,
 * and each form's required-field checks. addForm returns both the chooser and the form, because
 * the form's result must be handed back to the chooser with CashActivityTest.returnResult before
 * the chooser finishes. The list is paused and resumed to make it reload, and assertions read the
 * backend store's payoutAccounts.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The withdrawal accounts: list, delete with confirmation, add a bank card and an Alipay account; the add forms' checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CashTypeListActivityTest {
    /**
     * Each test gets a fresh backend, so the account count starts at the seeded two.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Taps the button with that text in the dialog on top. */
    static void tapInDialog(String text) {
        // The dialog must still be showing; the tap searches its whole decor view for the button
        // text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(tap(dialog.getWindow().getDecorView(), text));
    }

    private static boolean tap(View view, String text) {
        // Buttons are TextViews, so an exact text match on a visible view is enough. performClick
        // returns false when no listener runs, and the search then goes on to later siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The wallet's "账户": the account list. */
    private static Activity accountList(String phone) throws Exception {
        Activity wallet = WalletActivityTest.fromMyTab(phone, R.id.layout_wallet);
        assertTrue(AppHost.idleUntil(() -> wallet.findViewById(R.id.tv_balance) != null));
        // In the wallet, fl_right opens the account list; the wait above makes sure the wallet's
        // layout exists first.
        wallet.findViewById(R.id.fl_right).performClick();
        Activity list = AppHost.next();
        assertTrue(list instanceof CashTypeListActivity);
        return list;
    }

    /** "添加", the kind (layout_type_1 or _2), "下一步": {the kind chooser, the form}. */
    private static Activity[] addForm(Activity list, int kind) throws Exception {
        // The list's RecyclerView must exist before fl_right is tapped, so the tap lands on the
        // list screen's own add button.
        assertTrue(AppHost.idleUntil(() -> list.findViewById(R.id.recyclerView) != null));
        list.findViewById(R.id.fl_right).performClick();
        Activity chooser = AppHost.next();
        chooser.findViewById(kind).performClick();
        chooser.findViewById(R.id.btn_submit).performClick();
        // The chooser is returned as well, because the form's result must later reach it through
        // CashActivityTest.returnResult.
        return new Activity[]{chooser, AppHost.next()};
    }

    private static RecyclerView rows(Activity list) {
        return (RecyclerView) list.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsDeletesAndAddsAccounts() throws Exception {
        Activity list = accountList("13800138000");
        // The first user starts with two accounts, a bank card and an Alipay account, shown in
        // that order.
        assertTrue(AppHost.idleUntil(() -> rows(list) != null && rows(list).getChildCount() == 2));
        assertTrue(AppHost.texts(rows(list)).containsAll(Arrays.asList("银行卡", "收款人:小礼", "账户:6222020200112233445",
                "开户行:工商银行", "支付宝", "账户:xiaoli@example.com")));

        // delete the Alipay account, after "我点错了" once
        rows(list).getChildAt(1).findViewById(R.id.img_del).performClick();
        // Cancelling must leave the store untouched; the same row is then deleted for real.
        tapInDialog("我点错了");
        assertEquals(2, backend.store.payoutAccounts.size());
        rows(list).getChildAt(1).findViewById(R.id.img_del).performClick();
        tapInDialog("确定删除");
        // The row disappears once the delete reply is handled, and the store drops to one account.
        assertTrue(AppHost.idleUntil(() -> rows(list).getChildCount() == 1));
        assertEquals(1, backend.store.payoutAccounts.size());

        // a bank card: name, number, bank
        Activity[] chooserAndBank = addForm(list, R.id.layout_type_1);
        Activity bank = chooserAndBank[1];
        assertTrue(bank instanceof AddCashTypeActivity2);
        ((EditText) bank.findViewById(R.id.et_name)).setText("小礼");
        ((EditText) bank.findViewById(R.id.et_name_num)).setText("6228480000000000");
        ((EditText) bank.findViewById(R.id.et_open_name)).setText("农业银行");
        bank.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.idleUntil(bank::isFinishing));
        // The chooser only finishes after it receives the form's result, which the next assertion
        // checks.
        CashActivityTest.returnResult(chooserAndBank[0], bank);
        assertTrue(chooserAndBank[0].isFinishing());
        // an Alipay account: name, account
        Activity[] chooserAndAlipay = addForm(list, R.id.layout_type_2);
        Activity alipay = chooserAndAlipay[1];
        assertTrue(alipay instanceof AddCashTypeActivity3);
        ((EditText) alipay.findViewById(R.id.et_name)).setText("小礼");
        ((EditText) alipay.findViewById(R.id.et_name_num)).setText("13800138000");
        alipay.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.idleUntil(alipay::isFinishing));
        CashActivityTest.returnResult(chooserAndAlipay[0], alipay);
        assertTrue(chooserAndAlipay[0].isFinishing());

        // After the delete only one seeded account remains at index 0, so the new bank card lands
        // at index 1 and the Alipay account at 2.
        JSONObject card = backend.store.payoutAccounts.get(1);
        assertEquals(Arrays.asList(1, "6228480000000000", "小礼", "农业银行"),
                Arrays.asList(card.getInt("methodType"), card.getString("payee"), card.getString("account"), card.getString("bank")));
        // methodType is 1 for the bank card and 2 for the Alipay account.
        assertEquals(2, backend.store.payoutAccounts.get(2).getInt("methodType"));
        // back on the list, it shows all three
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(AppHost.idleUntil(() -> rows(list).getChildCount() == 3));
        assertTrue(AppHost.texts(rows(list)).containsAll(Arrays.asList("账户:6228480000000000", "开户行:农业银行", "账户:13800138000")));
    }

    @Test
    public void bankCardFormChecksNameNumberAndBank() throws Exception {
        // The second user has no accounts, so this form is the only source of a new one.
        Activity bank = addForm(accountList("13900139000"), R.id.layout_type_1)[1];
        // Fields are checked in order (name, number, bank), and each empty one stops the submit
        // with its own toast.
        bank.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入账户名"));
        ((EditText) bank.findViewById(R.id.et_name)).setText("李四");
        bank.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入账户"));
        ((EditText) bank.findViewById(R.id.et_name_num)).setText("6228480000000001");
        bank.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入开户行"));
        assertFalse(bank.isFinishing());
        // The store still holds just the seeded two, so the form sent nothing.
        assertEquals(2, backend.store.payoutAccounts.size());
    }

    @Test
    public void alipayFormChecksNameAndAccount() throws Exception {
        Activity alipay = addForm(accountList("13900139000"), R.id.layout_type_2)[1];
        alipay.findViewById(R.id.btn_submit).performClick();
        // The Alipay form asks for a name with a different message than the bank form, then for
        // the account.
        assertTrue(CashActivityTest.toasted("请输入姓名"));
        ((EditText) alipay.findViewById(R.id.et_name)).setText("李四");
        alipay.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请输入账户"));
        assertFalse(alipay.isFinishing());
        // Neither failed submit reached the store.
        assertEquals(2, backend.store.payoutAccounts.size());
    }
}
