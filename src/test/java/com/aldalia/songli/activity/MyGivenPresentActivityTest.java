/*
 * Tests the list of sent gift orders and one order's detail: gifts, recipients, wish and total. 付款
 * on an unpaid order starts payment with its number, and deleting removes the order from the
 * backend store. The second test stops the backend so the detail never loads and checks that
 * delete then does nothing.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Gifts sent: the orders, one order's gifts, recipients and wish, 付款 for an unpaid one, and deleting it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyGivenPresentActivityTest {
    /**
     * A fresh Backend for each test; giftOrders in its store is checked after the delete.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void showsPaysAndDeletesASentOrder() throws Exception {
        Activity orders = WalletActivityTest.fromMyTab("13800138000", R.id.tv_given);
        assertTrue(orders instanceof MyGivenPresentActivity);
        RecyclerView rows = MyPresentActivityTest.rows(orders, 2);
        // The unpaid order's total line reads price x copies = sum: 98.00 x 1 = 98.00.
        assertTrue(AppHost.texts(rows).containsAll(Arrays.asList("20261201701", "待付款", "合计:￥98.00 x 1份 = ￥98.00",
                "陶瓷马克杯 SL-505 蓝色 350毫升", "20261202702", "已付款")));

        rows.getChildAt(0).performClick();
        Activity detail = AppHost.next();
        assertTrue(detail instanceof OrderGiverDetailActivity);
        assertTrue(AppHost.idleUntil(() -> detail.findViewById(R.id.listView) != null
                && ((ListView) detail.findViewById(R.id.listView)).getCount() == 1));
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("20261201701", "待付款", "王五", "x1",
                "小礼", "生日快乐", "￥98.00", "删除")));
        // unpaid: 付款 opens the payment of this order
        assertTrue(detail.findViewById(R.id.tv_pay).isShown());
        detail.findViewById(R.id.tv_pay).performClick();
        // The payment screen is only read from the started intent, not run, and it carries this
        // order's number.
        Intent pay = MyPresentActivityTest.started();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("20261201701", pay.getStringExtra("orderNo"));

        // Deleting the unpaid order removes it from giftOrders and closes the detail.
        detail.findViewById(R.id.fl_right).performClick();
        assertTrue(AppHost.idleUntil(detail::isFinishing));
        assertFalse(backend.store.giftOrders.stream().anyMatch(o -> "20261201701".equals(o.optString("orderNo"))));
        // back on the list, the paid order is left
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(orders);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(orders);
        assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("20261201701") && AppHost.texts(rows).contains("20261202702")));
        assertTrue(AppHost.texts(rows).contains("20261202702"));
    }

    @Test
    public void deleteDoesNothingWhileTheOrderHasNotLoaded() throws Exception {
        // With the backend stopped, the order never loads, so the delete button has no order to
        // act on and the detail stays open.
        backend.stop();
        Activity detail = Robolectric.buildActivity(OrderGiverDetailActivity.class,
                new Intent().putExtra("orderNo", "20261201701")).setup().get();
        detail.findViewById(R.id.fl_right).performClick();
        assertFalse(detail.isFinishing());
    }
}
