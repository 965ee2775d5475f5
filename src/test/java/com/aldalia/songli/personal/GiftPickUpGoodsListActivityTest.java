/*
 * Checks the pick-up order list and its details screen. open finds a row by order number and opens
 * its details once the number shows. The order LQ701 shows no delete button. The order LQ700 shows
 * the courier, the tracking number and the address, and deleting it removes it from the backend
 * store's claims.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pick-up orders: the list, an order's address and logistics; only a delivered one can be deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GiftPickUpGoodsListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Opens the order with that number from the list; its details once loaded. */
    private static Activity open(ListView list, String orderNo) throws Exception {
        // Index 0 is skipped because the pull list's first child is its header row.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(orderNo)) {
                shadowOf(list).performItemClick(i);
            }
        }
        Activity details = AppHost.next();
        assertTrue(details instanceof GiftPickUpGoodsDetailsActivity);
        // The order number sits in the order_info row's item_value; waiting for it confirms that
        // the details loaded for the right order.
        TextView number = (TextView) details.findViewById(R.id.order_info).findViewById(R.id.item_value);
        assertTrue(AppHost.idleUntil(() -> orderNo.equals(number.getText().toString())));
        return details;
    }

    @Test
    public void detailsAndDeleteWhenDelivered() throws Exception {
        Activity orders = GiftPresentActivityTest.fromPersonalTab(R.id.personal_item_pickup_goods);
        assertTrue(orders instanceof GiftPickUpGoodsListActivity);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.mylistview)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3));

        Activity waiting = open(list, "LQ701");
        // The title's right button is the delete action, and it stays hidden for an order that has
        // not been delivered.
        assertEquals(View.GONE, waiting.findViewById(R.id.titleRightButton).getVisibility());
        waiting.finish();

        Activity delivered = open(list, "LQ700");
        // All texts under the window's decor view are joined, so the check does not depend on
        // which view holds each field.
        String shown = AppHost.texts(delivered.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("顺丰速运") && shown.contains("SF1000000001") && shown.contains("张三")
                && shown.contains("天河路1号"));
        delivered.findViewById(R.id.titleRightButton).performClick(); // 删除
        // Deleting finishes the details screen; after that no claim in the store may carry LQ700.
        assertTrue(AppHost.idleUntil(delivered::isFinishing));
        for (JSONObject claim : backend.store.claims) {
            assertTrue(!claim.getString("orderNo").equals("LQ700"));
        }
    }
}
