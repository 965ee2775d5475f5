/*
 * Drives the recipient side of a paid gift order in Robolectric. The second user opens received
 * gifts from the "my" tab, opens the pending gift's detail and confirms acceptance, then reopens
 * it and deletes it. Each step is checked both on screen and in the backend store that the rule
 * exposes. The test reads the paid order to this recipient at index 1 of giftOrders.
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

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Gifts received: the recipient's list and detail, 接收 (confirmed) into the gift box, then deleting the accepted gift. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyReceivePresentActivityTest {
    /**
     * JUnit builds a new test instance, and with it a new backend, for each test method;
     * assertions read its store directly.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * Opens the first row's detail screen and waits until its product list holds two entries, the
     * two products later found in the gift box. Both the first look and the reopen after accepting
     * go through here.
     */
    private static Activity detail(RecyclerView rows) throws Exception {
        rows.getChildAt(0).performClick();
        Activity detail = AppHost.next();
        assertTrue(detail instanceof OrderReceiveDetailActivity);
        assertTrue(AppHost.idleUntil(() -> detail.findViewById(R.id.listView) != null
                && ((ListView) detail.findViewById(R.id.listView)).getCount() == 2));
        return detail;
    }

    @Test
    public void acceptsAGiftIntoTheGiftBoxAndDeletesIt() throws Exception {
        // the second user is the recipient of the first user's paid order
        Activity received = WalletActivityTest.fromMyTab("13900139000", R.id.tv_receive);
        assertTrue(received instanceof MyReceivePresentActivity);
        RecyclerView rows = MyPresentActivityTest.rows(received, 1);
        assertTrue(AppHost.texts(rows).containsAll(Arrays.asList("T202612027021", "待接收", "送礼人:小礼")));

        Activity detail = detail(rows);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("T202612027021", "待接收", "小礼",
                "万事如意")));
        // While the gift still waits for acceptance, the right-hand title action is not shown.
        assertFalse(detail.findViewById(R.id.tv_right).isShown());
        detail.findViewById(R.id.tv_receive).performClick();
        CashTypeListActivityTest.tapInDialog("确认");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(detail.findViewById(R.id.tv_order_state)).contains("已接收")));
        assertFalse(detail.findViewById(R.id.tv_receive).isShown());
        // Accepting puts the products into the recipient's gift box as entries with userId 2; each
        // entry is named by the first product of its manifest.
        List<String> box = backend.store.giftBox.stream().filter(g -> g.optInt("userId") == 2)
                .map(g -> g.optJSONArray("manifest").optJSONObject(0).optString("productName")).collect(Collectors.toList());
        assertTrue(box.containsAll(Arrays.asList("手工曲奇饼干", "星空小夜灯")));
        detail.finish();

        // opened again, the accepted gift can be deleted
        AppHost.resume(received);
        // The list is resumed, and the wait passes only once its rows show the accepted state
        // text.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(rows).contains("已接收")));
        Activity accepted = detail(rows);
        accepted.findViewById(R.id.fl_right).performClick();
        assertTrue(AppHost.idleUntil(accepted::isFinishing));
        // After accepting and deleting, the recipient's circulate entry holds state 2 and the
        // recipientDeleted flag, and the resumed list ends on its empty view.
        JSONObject gift = backend.store.giftOrders.get(1).getJSONArray("circulate").getJSONObject(0);
        assertEquals(2, gift.getInt("state"));
        assertTrue(gift.getBoolean("recipientDeleted"));
        AppHost.resume(received);
        assertTrue(AppHost.idleUntil(() -> received.findViewById(R.id.empty_view).isShown()));
    }
}
