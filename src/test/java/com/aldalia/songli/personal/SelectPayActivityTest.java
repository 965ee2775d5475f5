/*
 * Tests the pay screen of a gift order. A helper drives a product's gift flow from its details
 * through recipient, wishes and giver name to the pay screen. Other helpers pick a method by name
 * and wait for toasts or for Alipay answers. A Robolectric shadow wraps PayTask.pay: it calls the
 * class's own pay and records each thread that answered. settled can then wait for a given count
 * of answers, the last thread's end, no running HTTP call and an idle main looper. The answer
 * PayTask gives is set through PayTask.setAnswer, and tearDown puts it back and clears the thread
 * list after each test.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.mall.ProductDetailsActivity;
import com.alipay.sdk.app.PayTask;
import com.ralvovia.sgframelibrary.net.SgHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A gift order paid by balance with the pay password; Alipay and WeChat answer unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp", shadows = SelectPayActivityTest.ShadowPayTask.class)
public class SelectPayActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @After
    public void tearDown() {
        // Puts back the answer each test starts from, so a paid answer set by one test cannot
        // carry into the next.
        PayTask.setAnswer("resultStatus={6001};memo={用户取消};result={}");
        // The list is static, so without clearing it the counts would run on into the next test
        // and throw off settled's index.
        ShadowPayTask.answered.clear();
    }

    /** Alipay's stand-in as it is: it only notes the threads it has answered. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Copy-on-write because pay runs on the app's own thread while the test thread reads the
         * size and elements.
         */
        static final List<Thread> answered = new CopyOnWriteArrayList<>();
        @RealObject
        private PayTask real;

        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            // Through the reflector, @Direct calls PayTask's own pay and bypasses this shadow, so
            // the answer stays the one setAnswer chose; calling real.pay here would re-enter the
            // shadow.
            String answer = Reflector.reflector(Pay.class, real).pay(orderInfo, showLoading);
            // The thread is recorded only after the answer exists, so a counted answer has already
            // been produced.
            answered.add(Thread.currentThread());
            return answer;
        }

        @ForType(PayTask.class)
        interface Pay {
            @Direct
            String pay(String orderInfo, boolean showLoading);
        }
    }

    /** True once Alipay has answered that many times and the app has handled all that followed (replies included). */
    static boolean settled(int answers) throws Exception {
        // answers must be at least 1, because answers - 1 indexes the list; the size check comes
        // first, so get never sees a shorter list. Waiting for the last answering thread to end
        // covers whatever the app did on it before the reply and looper checks.
        return AppHost.idleUntil(() -> ShadowPayTask.answered.size() == answers && !ShadowPayTask.answered.get(answers - 1).isAlive()
                && SgHttpClient.getClient().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) != null;
    }

    /** A product's "buy as a gift" (its list opens it by productId), presented to 13900139000: the pay screen it opens. */
    static Activity buyAsGift(AppHost.Backend backend) throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        // Product 507 is the one whose name and ￥79 price the checks below look for.
        Activity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("productId", 507)).setup().get();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(details.getWindow().getDecorView()).contains("星空小夜灯")));
        // The button opens the gift screen, not a cart.
        details.findViewById(R.id.add_9_car).performClick();
        Activity present = AppHost.next();
        assertTrue(present instanceof GiftPresentActivity);
        // The price shown here is also the 79 that the balance test subtracts.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(present.findViewById(R.id.shop_item_list)).contains("￥79")));

        present.findViewById(R.id.recipient_name_layout).performClick();
        Activity select = AppHost.next();
        select.findViewById(R.id.recipoent_add_btn).performClick();
        Activity edit = AppHost.next();
        ((EditText) edit.findViewById(R.id.name_input)).setText("小明");
        ((EditText) edit.findViewById(R.id.mobile_input)).setText("13900139000");
        edit.findViewById(R.id.confirm_btn).performClick();
        // back takes the screen underneath first and the finished screen second, in the order the
        // screens were opened.
        GiftPresentActivityTest.back(select, edit);
        select.findViewById(R.id.confirm_btn).performClick();

        present.findViewById(R.id.select_wishes).performClick();
        Activity wishes = AppHost.next();
        wishes.findViewById(R.id.titleRightButton).performClick(); // 自定义
        Activity wishEdit = AppHost.next();
        ((EditText) wishEdit.findViewById(R.id.wishes_input)).setText("新年快乐");
        wishEdit.findViewById(R.id.titleRightButton).performClick();
        GiftPresentActivityTest.back(wishes, wishEdit);
        // Unwinds the two wish screens innermost first: the editor into the wishes list, then the
        // list into the gift screen.
        GiftPresentActivityTest.back(present, wishes);
        ((EditText) present.findViewById(R.id.giver_name)).setText("小礼");
        // Confirming creates the gift order in the backend store and opens the pay screen that
        // callers take over.
        present.findViewById(R.id.confirm_btn).performClick();
        Activity pay = AppHost.next();
        assertTrue(pay instanceof SelectPayActivity);
        return pay;
    }

    /** True once the screen has shown that toast (the library posts its own SgToast). */
    static boolean toasted(String text) throws Exception {
        // Only the latest toast is compared, so an earlier toast with the same text also passes;
        // payInputChecks counts toasts for that reason.
        return AppHost.idleUntil(() -> text.equals(AppHost.toast())) != null;
    }

    /** Taps the pay method row with that name and 确定支付. */
    static void payWith(Activity pay, String method) throws Exception {
        ListView methods = (ListView) pay.findViewById(R.id.pay_method_list);
        // All three method rows must be in the list before any is clicked.
        assertTrue(AppHost.idleUntil(() -> methods.getChildCount() == 3));
        // A name that matches no row leaves nothing selected, and the confirm then meets the
        // no-method toast that payInputChecks shows.
        for (int i = 0; i < methods.getChildCount(); i++) {
            if (AppHost.texts(methods.getChildAt(i)).contains(method)) {
                shadowOf(methods).performItemClick(i);
            }
        }
        pay.findViewById(R.id.pay_confirm_button).performClick();
    }

    @Test
    public void balancePaysAndEachRecipientReceives() throws Exception {
        Activity pay = buyAsGift(backend);
        // The newest gift order in the backend store is the one the gift flow just made.
        JSONObject order = backend.store.giftOrders.get(backend.store.giftOrders.size() - 1);
        assertEquals(0, order.getInt("orderState"));
        // The cart is already empty because the gift order took the line the gift button added.
        assertTrue(backend.store.cart.isEmpty());

        payWith(pay, "余额支付");
        Activity balance = AppHost.next();
        assertTrue(balance instanceof BalancePayActivity);
        ((EditText) balance.findViewById(R.id.pay_pass_word_input)).setText("666666");
        balance.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(balance::isFinishing));
        // The balance screen's result goes back to the pay screen, which then opens the result
        // screen.
        GiftPresentActivityTest.back(pay, balance);
        Activity result = AppHost.next();
        assertTrue(result instanceof OrderResultActivity);
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.sg_tip_text)).getText().toString());

        assertEquals(1, order.getInt("orderState"));
        // The first user's balance falls by the 79 price from 500 to 421, compared within 0.001 as
        // a double.
        assertEquals(500 - 79, backend.store.users.get(0).getDouble("balance"), 0.001);
        // Paying also gives the first circulate entry a tracking number.
        assertFalse(order.getJSONArray("circulate").getJSONObject(0).getString("trackingNumber").isEmpty());
    }

    @Test
    public void alipayAndWeChatAnswerUnpaid() throws Exception {
        Activity pay = buyAsGift(backend);
        JSONObject order = backend.store.giftOrders.get(backend.store.giftOrders.size() - 1);

        // Alipay's stand-in answers unpaid: nothing follows
        payWith(pay, "支付宝支付");
        // One answer, its thread ended and all replies handled, so a missing started activity
        // below means none will come.
        assertTrue(settled(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // even when Alipay says paid, act 19 finds the order unpaid: no result page
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        // The same confirm again, with Alipay still the selected method.
        pay.findViewById(R.id.pay_confirm_button).performClick();
        // The count is 2 because the thread list is cleared only in tearDown.
        assertTrue(settled(2)); // act 19's answer too
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // WeChat gets the order's PayReq; its stand-in answers the app's WeChat entry screen
        payWith(pay, "微信支付");
        // WeChat does not go through PayTask: it starts an activity, so the started intent is
        // polled for.
        Intent wx = AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("com.aldalia.songli.wxapi.WXPayEntryActivity", wx.getComponent().getClassName());
        // After all three attempts the order is still unpaid.
        assertEquals(0, order.getInt("orderState"));
    }

    @Test
    public void payInputChecks() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        // The pay screen is built straight from this order number, without the gift flow.
        String orderNo = "20261201701";
        Activity pay = Robolectric.buildActivity(SelectPayActivity.class, new Intent().putExtra("payOrderNo", orderNo)).setup().get();
        ListView methods = (ListView) pay.findViewById(R.id.pay_method_list);
        assertTrue(AppHost.idleUntil(() -> methods.getChildCount() == 3));
        // Confirming with no method chosen.
        pay.findViewById(R.id.pay_confirm_button).performClick();
        assertTrue(toasted("请选择支付方式"));

        // The balance screen is built directly with order number and method id extras, skipping
        // the pay screen.
        Activity balance = Robolectric.buildActivity(BalancePayActivity.class,
                new Intent().putExtra("orderNo", orderNo).putExtra("methodId", 2)).setup().get();
        balance.findViewById(R.id.confirm_btn).performClick();
        assertTrue(toasted("请输入支付密码."));
        // The next message is the same text as this one, so the toast count is taken to tell a new
        // toast from the old one.
        int shown = ShadowToast.shownToastCount();
        ((EditText) balance.findViewById(R.id.pay_pass_word_input)).setText("66666");
        balance.findViewById(R.id.confirm_btn).performClick();
        // Five digits gets its own new toast, and that toast carries the same message as an empty
        // password.
        assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == shown + 1));
        assertTrue(toasted("请输入支付密码."));
        ((EditText) balance.findViewById(R.id.pay_pass_word_input)).setText("123456");
        balance.findViewById(R.id.confirm_btn).performClick();
        // A six-digit password gets past the input check and is rejected as wrong, and the screen
        // stays open.
        assertTrue(toasted("支付密码错误"));
        assertFalse(balance.isFinishing());
    }
}
