/*
 * Runs the giver's side. sentOrder waits for the sent list to show two orders, taps the row whose
 * texts contain the order number, and returns the details screen once that screen shows the same
 * number. The test checks the paid order's fields and hidden buttons, opens its recipients and
 * deletes it. It then reopens the unpaid order from the same list and follows its pay button to
 * the pay-method screen.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sent gifts: the list, an order's details, its recipients' state, pay for an unpaid one, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GiftSentListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** In the sent list, the order with that number: its details once loaded. */
    static Activity sentOrder(Activity sent, String orderNo) throws Exception {
        assertTrue(sent instanceof GiftSentListActivity);
        ListView list = ((PullToRefreshListView) sent.findViewById(R.id.mylistview)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3)); // the pull header and two orders
        // The loop starts at 1 to skip the pull header; every matching row is clicked, so an order
        // number must appear in only one row.
        for (int i = 1; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(orderNo)) {
                shadowOf(list).performItemClick(i);
            }
        }
        Activity details = AppHost.next();
        assertTrue(details instanceof GiftPresentDetailsActivity);
        // Waiting for order_tv to contain the number ensures the details loaded for the tapped
        // order before any field is read.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(details.findViewById(R.id.order_tv)).contains(orderNo)));
        return details;
    }

    @Test
    public void detailsRecipientsPayAndDelete() throws Exception {
        Activity sent = GiftPresentActivityTest.fromPersonalTab(R.id.gift_present_list);
        Activity details = sentOrder(sent, "20261202702");
        // The window's texts are joined into one string, which also serves as the failure message,
        // so a missing value shows the whole screen.
        String shown = AppHost.texts(details.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("已付款") && shown.contains("李四") && shown.contains("万事如意") && shown.contains("118.90"));
        // A paid order hides its action buttons.
        assertEquals(View.GONE, details.findViewById(R.id.buttons_layout).getVisibility());

        details.findViewById(R.id.recipient_name_layout).performClick();
        Activity circulate = AppHost.next();
        assertTrue(circulate instanceof GiftCirculateActivity);
        ListView recipients = (ListView) circulate.findViewById(R.id.mylistview);
        // The circulate screen lists one recipient; its texts are the name with mobile, then the
        // state.
        assertTrue(AppHost.idleUntil(() -> recipients.getChildCount() == 1));
        assertEquals("[李四(13900139000), 待接收]", AppHost.texts(recipients).toString());

        details.findViewById(R.id.titleRightButton).performClick(); // 删除
        assertTrue(AppHost.idleUntil(details::isFinishing));
        // The giver's delete sets giverDeleted on giftOrders index 1 while the order itself stays.
        assertTrue(backend.store.giftOrders.get(1).getBoolean("giverDeleted"));

        // the unpaid order offers pay, which opens the pay methods
        Activity unpaid = sentOrder(sent, "20261201701");
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.buttons_layout).getVisibility());
        unpaid.findViewById(R.id.pay_btn).performClick();
        Activity pay = AppHost.next();
        assertTrue(pay instanceof SelectPayActivity);
        // The unpaid order's number reaches SelectPayActivity as the payOrderNo extra.
        assertEquals("20261201701", pay.getIntent().getStringExtra("payOrderNo"));
    }
}
