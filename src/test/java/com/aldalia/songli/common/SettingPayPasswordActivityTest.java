/*
 * Reaches BalancePayActivity the way a user does: log in through the older login, open the
 * sent-gifts list from MainFrameActivity, pick the unpaid order, then choose balance payment. From
 * there it sets a new pay password via an SMS code and pays with it. balancePay first clears the
 * personal and home page singletons, so the frame builds fresh pages for this login. The second
 * test builds the code and password screens directly after logInOld, to reach their empty-input
 * and wrong-input checks. Results are checked in the backend store: the user's payPassword and the
 * order's orderState.
 */
package com.aldalia.songli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.personal.BalancePayActivity;
import com.aldalia.songli.personal.OrderResultActivity;
import com.aldalia.songli.personal.PersonalFragment;
import com.aldalia.songli.personal.SelectPayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A new pay password set by SMS code from the balance pay screen, which then pays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingPayPasswordActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The balance pay screen for the seeded unpaid order, as 我的 → 送出的礼物 → its details → 支付 → 余额支付 open it. */
    private static Activity balancePay() throws Exception {
        // Both fragments keep a static instance; clearing them makes MainFrameActivity create
        // pages that load with the new login.
        PersonalFragment.s_instance = null;
        com.aldalia.songli.home.HomeFragment.s_instance = null;
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity main = Robolectric.buildActivity(com.aldalia.songli.MainFrameActivity.class).setup().get();
        // findViewById searches the whole view tree, so this reaches the tab id that openLogin
        // taps through bottomMenu.
        main.findViewById(3).performClick();
        // The tab's page is added after the click, so its gift list entry is waited for before it
        // is tapped.
        AppHost.idleUntil(() -> main.findViewById(R.id.gift_present_list) != null);
        main.findViewById(R.id.gift_present_list).performClick();
        Activity sent = AppHost.next();
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) sent.findViewById(R.id.mylistview)).getRefreshableView();
        // Waiting for the rows ensures the orders reply has filled the list before a position is
        // tapped.
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3));
        org.robolectric.Shadows.shadowOf(list).performItemClick(1); // the unpaid 20261201701
        Activity details = AppHost.next();
        // The details load from the backend; pay is tapped only once the order number is shown.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(details.findViewById(R.id.order_tv)).contains("20261201701")));
        details.findViewById(R.id.pay_btn).performClick();
        Activity pay = AppHost.next();
        assertTrue(pay instanceof SelectPayActivity);
        android.widget.ListView methods = (android.widget.ListView) pay.findViewById(R.id.pay_method_list);
        // The method must be chosen after the list has its rows and before confirm, so that
        // confirm opens the balance screen.
        assertTrue(AppHost.idleUntil(() -> methods.getChildCount() == 3));
        org.robolectric.Shadows.shadowOf(methods).performItemClick(0); // 余额支付
        pay.findViewById(R.id.pay_confirm_button).performClick();
        Activity balance = AppHost.next();
        assertTrue(balance instanceof BalancePayActivity);
        return balance;
    }

    @Test
    public void newPayPasswordBySmsThenPays() throws Exception {
        Activity balance = balancePay();
        balance.findViewById(R.id.setting_pay).performClick();
        Activity setting = AppHost.next();
        assertTrue(setting instanceof SettingPayPasswordActivity);
        // The setting screen fills in the logged-in user's mobile by itself, so only the send
        // button is tapped.
        assertEquals("13800138000", ((TextView) setting.findViewById(R.id.register_number_editText)).getText().toString());
        setting.findViewById(R.id.register_button).performClick();
        // The dialog's negative button confirms sending the code.
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_dialog_neg_button).performClick(); // 确定

        Activity code = AppHost.next();
        assertTrue(code instanceof SettingPayPasswordInputMessageCodeActivity);
        // The code screen sends the SMS itself; the test waits until the store holds one for this
        // mobile.
        assertTrue(AppHost.idleUntil(() -> backend.store.smsCodes.get("13800138000")) != null);
        ((EditText) code.findViewById(R.id.input_editText1)).setText(backend.store.smsCodes.get("13800138000"));
        code.findViewById(R.id.inputNext).performClick();

        Activity set = AppHost.next();
        assertTrue(set instanceof SettingPaySetPasswordActivity);
        ((EditText) set.findViewById(R.id.set_editText1)).setText("135790");
        set.findViewById(R.id.complete).performClick();
        assertTrue(AppHost.idleUntil(set::isFinishing));
        // The new pay password is written to the store's first user record.
        assertEquals("135790", backend.store.users.get(0).getString("payPassword"));

        // the new password pays
        ((EditText) balance.findViewById(R.id.pay_pass_word_input)).setText("135790");
        balance.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(balance::isFinishing));
        // Paying with the new password sets the first stored gift order's orderState to 1.
        assertEquals(1, backend.store.giftOrders.get(0).getInt("orderState"));
    }

    @Test
    public void codeAndPasswordChecks() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        // Built with no intent extras, so it depends on the login made just above.
        Activity code = Robolectric.buildActivity(SettingPayPasswordInputMessageCodeActivity.class).setup().get();
        code.findViewById(R.id.inputNext).performClick();
        assertTrue(AppHost.idleUntil(() -> "请输入验证码.".equals(AppHost.toast())));
        ((EditText) code.findViewById(R.id.input_editText1)).setText("000000");
        code.findViewById(R.id.inputNext).performClick();
        assertTrue(AppHost.idleUntil(() -> "验证码错误".equals(AppHost.toast())));

        // The password screen is also built without extras; an empty password only raises a toast.
        Activity set = Robolectric.buildActivity(SettingPaySetPasswordActivity.class).setup().get();
        set.findViewById(R.id.complete).performClick();
        assertTrue(AppHost.idleUntil(() -> "请输入密码.".equals(AppHost.toast())));
    }
}
