/*
 * Tests the claim records reached from the "my" tab: the list rows, a record's detail with address
 * and courier, and deleting a signed-for record. detail taps a row and waits until its single gift
 * has loaded. Deleting removes the claim from the backend store, and a refresh of the list then
 * shows only the claim that is left.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Claim records: the list, a detail with address and logistics, and deleting a finished one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyGetPresentActivityTest {
    /**
     * A fresh Backend for each test; its claims list is checked after the delete.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Taps the row and waits for the detail it opens. */
    private static Activity detail(RecyclerView rows, int row) throws Exception {
        rows.getChildAt(row).performClick();
        Activity detail = AppHost.next();
        assertTrue(detail instanceof OrderGetDetailActivity);
        // Each claim here holds one gift, so the detail counts as loaded once its list shows one
        // row.
        assertTrue(AppHost.idleUntil(() -> detail.findViewById(R.id.listView) != null
                && ((ListView) detail.findViewById(R.id.listView)).getCount() == 1));
        return detail;
    }

    @Test
    public void showsClaimsAndDeletesAFinishedOne() throws Exception {
        Activity claims = WalletActivityTest.fromMyTab("13800138000", R.id.layout_get_present);
        assertTrue(claims instanceof MyGetPresentActivity);
        RecyclerView rows = MyPresentActivityTest.rows(claims, 2);
        assertTrue(AppHost.texts(rows).containsAll(Arrays.asList("LQ700", "已签收", "LQ701", "待发货", "中秋月饼礼盒 SL-503 红色 6枚装")));

        // one still waiting to be sent cannot be deleted
        Activity waiting = detail(rows, 1);
        assertTrue(AppHost.texts(waiting.findViewById(R.id.tv_order_state)).contains("待发货"));
        assertFalse(waiting.findViewById(R.id.tv_right).isShown());
        waiting.finish();

        Activity done = detail(rows, 0);
        // The signed-for claim shows its courier, tracking number and delivery address together
        // with 删除.
        assertTrue(AppHost.texts(done.getWindow().getDecorView()).containsAll(Arrays.asList("LQ700", "已签收", "顺丰速运",
                "SF1000000001", "张三", "13800138000", "天河路1号", "删除")));
        // Deleting from the title bar's right button removes the claim from the store and closes
        // the detail.
        done.findViewById(R.id.fl_right).performClick();
        assertTrue(AppHost.idleUntil(done::isFinishing));
        assertEquals(1, backend.store.claims.size());
        assertEquals("LQ701", backend.store.claims.get(0).getString("orderNo"));
        // pulled down, the list shows the one left
        ((MyGetPresentActivity) claims).onRefresh();
        assertTrue(AppHost.idleUntil(() -> !AppHost.texts(rows).contains("LQ700") && AppHost.texts(rows).contains("LQ701")));
        assertTrue(AppHost.texts(rows).contains("LQ701"));
    }
}
