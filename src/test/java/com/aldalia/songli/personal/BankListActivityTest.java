/*
 * Checks payout accounts. The first test goes from the account screen's title button to
 * BankListActivity and binds a WeChat Pay account in BindBankActivity. It then sees the account
 * appear as a third row and in the backend store, and deletes it again from its row. The second
 * test logs in directly and posts the bind form while it is still empty, filling one field at a
 * time so that each missing field's toast shows in turn.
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

/** Payout accounts from the account screen: the list, a WeChat account bound, then unbound. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class BankListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void bindWeChatThenUnbind() throws Exception {
        Activity account = GiftPresentActivityTest.fromPersonalTab(R.id.personal_item_wedding_sole);
        account.findViewById(R.id.titleRightButton).performClick(); // 银行卡
        Activity banks = AppHost.next();
        assertTrue(banks instanceof BankListActivity);
        ListView list = (ListView) banks.findViewById(R.id.mylistview);
        // The user starts with two payout accounts, and the bank card is the first row.
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 2));
        assertTrue(AppHost.texts(list.getChildAt(0)).contains("工商银行"));

        banks.findViewById(R.id.titleRightButton).performClick(); // 绑定
        Activity bind = AppHost.next();
        assertTrue(bind instanceof BindBankActivity);
        // Position 2 of select_list is the WeChat Pay choice, as the title asserted after next_btn
        // confirms.
        shadowOf((ListView) bind.findViewById(R.id.select_list)).performItemClick(2); // 微信支付
        bind.findViewById(R.id.next_btn).performClick();
        assertEquals("绑定微信支付", ((TextView) bind.findViewById(R.id.titleText)).getText().toString());
        ((EditText) bind.findViewById(R.id.payee_input)).setText("小礼");
        ((EditText) bind.findViewById(R.id.account_input)).setText("xiaoli_wx");
        bind.findViewById(R.id.post_btn).performClick();
        assertTrue(AppHost.idleUntil(bind::isFinishing));
        // The bind screen finishes itself once saved; its result is handed back so the list
        // reloads and grows to three rows.
        GiftPresentActivityTest.back(banks, bind);
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3));
        // The new account is appended at the end of the store's list, index 2, after the two
        // existing ones.
        JSONObject bound = backend.store.payoutAccounts.get(2);
        assertEquals(3, bound.getInt("methodType"));
        assertEquals("xiaoli_wx", bound.getString("account"));

        // Row 2 is the account just bound, so deleting it brings both the list and the store back
        // to two entries.
        list.getChildAt(2).findViewById(R.id.delete_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 2));
        assertEquals(2, backend.store.payoutAccounts.size());
    }

    @Test
    public void bindChecks() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity bind = Robolectric.buildActivity(BindBankActivity.class).setup().get();
        bind.findViewById(R.id.next_btn).performClick(); // 银行卡, the first choice
        bind.findViewById(R.id.post_btn).performClick();
        // Payee, then account, then bank are checked in that order: each post stops at the first
        // empty field, so each field is filled only after its toast has shown.
        assertTrue(AppHost.idleUntil(() -> "请输入收款人.".equals(AppHost.toast())));
        ((EditText) bind.findViewById(R.id.payee_input)).setText("小礼");
        bind.findViewById(R.id.post_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请输入帐号.".equals(AppHost.toast())));
        ((EditText) bind.findViewById(R.id.account_input)).setText("6222020200998877665");
        bind.findViewById(R.id.post_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请输入开户行.".equals(AppHost.toast())));
    }
}
