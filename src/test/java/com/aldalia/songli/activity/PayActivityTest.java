/*
 * Pays gift orders through PayActivity. unpaidOrder puts one product in the cart and posts the
 * place-order request straight to the backend store, bypassing the order screen. payScreen opens
 * the pay screen with that order number and waits for its three methods, and payWith picks one and
 * submits. The first test tries the two external methods, which leave the order unpaid, then pays
 * from the balance. The second walks through the checks on method, pay password and balance, which
 * leave order and balance unchanged.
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
import android.widget.ListView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Paying a gift order on PayActivity (balance, Alipay and WeChat stand-ins), and its input checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PayActivityTest {
    /**
     * A new backend per test instance; its store holds the orders and balances asserted on.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The logged-in user's unpaid gift order of one cart line, as PlaceOrderActivity places it; its order. */
    static JSONObject unpaidOrder(AppHost.Backend backend, int pid, int cid, int sid, String recipients) throws Exception {
        // The new cart line is the store's last one. Its id plus quantity 1 forms the carts value,
        // and recipients arrive as mobile|name pairs separated by commas.
        CarListActivityTest.inCart(backend, pid, cid, sid, 1);
        Map<String, String> p = new HashMap<>();
        p.put("act", "1");
        // The token comes from the application after the caller has logged in, so unpaidOrder
        // needs a prior logIn.
        p.put("token", ((MyApp) RuntimeEnvironment.getApplication()).getToken());
        p.put("carts", backend.store.cart.get(backend.store.cart.size() - 1).getInt("id") + "_1");
        p.put("gifts", "");
        p.put("recipients", recipients);
        p.put("giverName", "小礼");
        p.put("wishes", "生日快乐");
        // The answer's data.hasPay is 1 for this order, which then sits at orderState 0; the new
        // order is the store's last.
        assertEquals(1, backend.store.answer("JsonGify", p).getJSONObject("data").getInt("hasPay"));
        return backend.store.giftOrders.get(backend.store.giftOrders.size() - 1);
    }

    /** PayActivity as PlaceOrderActivity opens it for the order, with its methods listed. */
    static Activity payScreen(JSONObject order) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("orderNo", order.getString("orderNo"));
        // Built straight from an intent, so the screen gets only the orderNo extra.
        Activity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // Three child rows mean every method row is laid out, so payWith can click by index: 0
        // balance, 1 Alipay, 2 WeChat, as the name assertion below confirms.
        assertTrue(AppHost.idleUntil(() -> pay.findViewById(R.id.listView) != null
                && ((ListView) pay.findViewById(R.id.listView)).getChildCount() == 3));
        return pay;
    }

    /** Chooses the method in that row and taps pay. */
    static void payWith(Activity pay, int row) {
        ((ListView) pay.findViewById(R.id.listView)).getChildAt(row).performClick();
        // The method row must be clicked before submit, or the missing-method check fires.
        pay.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void alipayAndWeChatAnswerUnpaidThenTheBalancePays() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        // The 88 product sent to two recipients makes a total of 176.
        JSONObject order = unpaidOrder(backend, 503, 5031, 50311, "13900139000|李雷,13700137000|王五"); // 88 x 2
        Activity pay = payScreen(order);
        assertEquals("￥176.00", text(pay, R.id.tv_money));
        assertEquals(Arrays.asList("余额支付", "支付宝支付", "微信支付"),
                CarListActivityTest.texts(pay.findViewById(R.id.listView), R.id.tv_name));

        // Alipay's stand-in answers unpaid
        payWith(pay, 1);
        // A failed Alipay payment only shows a toast; the order stays at state 0.
        assertTrue(AppHost.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, order.getInt("orderState"));

        // so does WeChat's: its result screen says so
        payWith(pay, 2);
        // WeChat reports through its own result screen, which shows the cancel message.
        Activity result = AppHost.next();
        assertTrue(result instanceof WXPayEntryActivity);
        assertEquals("用户取消", text(result, R.id.tv_message));
        assertEquals(0, order.getInt("orderState"));

        // the balance pays with the pay password; each recipient gets a received gift
        payWith(pay, 0);
        // The balance method opens a separate password screen, built here from the intent the app
        // fired.
        Activity balance = started(PayBalanceActivity.class).get();
        type(balance, R.id.et_password, "666666");
        balance.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.next() instanceof SharePayActivity);
        // Paying moves the order to state 1 and opens the share screen.
        assertEquals(1, order.getInt("orderState"));
        // The balance drops by the order total: 500 less 176 leaves 324.
        assertEquals(324.0, backend.store.userByMobile("13800138000").getDouble("balance"), 0.001);
        JSONArray recipients = order.getJSONArray("circulate");
        // Every recipient entry turns to state 1 and gets a tracking number starting with T.
        for (int i = 0; i < recipients.length(); i++) {
            assertEquals(1, recipients.getJSONObject(i).getInt("state"));
            assertTrue(recipients.getJSONObject(i).getString("trackingNumber").startsWith("T"));
        }
    }

    @Test
    public void payChecksTheMethodThePasswordAndTheBalance() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        JSONObject order = unpaidOrder(backend, 511, 5111, 51111, "13900139000|李雷"); // 1299, more than the 500 held
        Activity pay = payScreen(order);
        // Submitting with no method chosen toasts at once, with no idling, so this check runs on
        // the click itself.
        pay.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        payWith(pay, 0);
        Activity balance = started(PayBalanceActivity.class).get();
        // An empty password is refused at once as well, before any request.
        shown(balance, R.id.btn_submit).performClick();
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        type(balance, R.id.et_password, "123456");
        balance.findViewById(R.id.btn_submit).performClick();
        // A wrong password, and then a short balance (1299 against 500), are answered only after
        // the looper runs, so these toasts are waited for.
        assertTrue(AppHost.idleUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
        type(balance, R.id.et_password, "666666");
        balance.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        // Neither refusal changed the order state or the balance.
        assertEquals(0, order.getInt("orderState"));
        assertEquals(500.0, backend.store.userByMobile("13800138000").getDouble("balance"), 0.001);
    }
}
