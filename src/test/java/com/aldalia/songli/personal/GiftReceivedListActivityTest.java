/*
 * Runs the recipient side of a gift order under Robolectric. logInRecipient logs the recipient
 * account in through the login screen and completes its region on the way. The test then opens the
 * received list from the main frame, opens the gift row, accepts the gift through the confirm
 * dialog and deletes it. Each assertion reads either the screens or the giftBox and giftOrders
 * collections of the backend rule's store, so each check depends on the earlier clicks having
 * reached that store.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The gift 小礼 sent to 13900139000: listed, its details, accepted into the gift bank, then deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GiftReceivedListActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Backend
     * rule.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Taps the row of a plain list whose texts hold that text. */
    private static void tap(ListView list, String text) throws Exception {
        // The lambda gives the index of the first laid-out child whose texts contain the text, or
        // null while no child matches yet; the result is unboxed into row.
        int row = AppHost.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                    return i;
                }
            }
            return null;
        });
        // The same number serves as child index and click position, so the list must be at its top
        // with no rows scrolled away.
        shadowOf(list).performItemClick(row);
    }

    /** 13900139000's first login: it completes the region on the way, as the login screen asks. */
    static void logInRecipient() throws Exception {
        // A new login screen is built and filled with the recipient's mobile and password; after
        // confirm, this account is sent to a further screen, taken with AppHost.next.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_input_name)).setText("13900139000");
        ((EditText) login.findViewById(R.id.login_input_password)).setText("123456");
        login.findViewById(R.id.login_comfirm_button).performClick();
        Activity mark = AppHost.next();
        // The location row opens the region picker, which must be taken from AppHost.next before
        // its list can be tapped.
        mark.findViewById(R.id.user_location).performClick();
        Activity region = AppHost.next();
        // Province, city and district are tapped in that order on the same region screen; tap
        // waits until each level's list shows the name.
        for (String name : new String[]{"广东省", "深圳市", "南山区"}) {
            tap((ListView) region.findViewById(R.id.list_area), name);
        }
        // The region screen is returned to mark before mark's title button saves; mark must finish
        // before login gets control back the same way.
        GiftPresentActivityTest.back(mark, region);
        mark.findViewById(R.id.titleRightButton).performClick();
        assertTrue(AppHost.idleUntil(mark::isFinishing));
        GiftPresentActivityTest.back(login, mark);
    }

    @Test
    public void receivedGiftAcceptedIntoTheBankThenDeleted() throws Exception {
        // Both static s_instance fields are cleared before the main frame is built, so neither
        // fragment carries over from an earlier test.
        PersonalFragment.s_instance = null;
        com.aldalia.songli.home.HomeFragment.s_instance = null;
        logInRecipient();
        Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // View id 3 is the bottom-menu item that openSettings uses for the 我的 tab; the
        // received-list entry only exists once that tab's layout is inflated, hence the wait
        // below.
        main.findViewById(3).performClick();
        AppHost.idleUntil(() -> main.findViewById(R.id.gift_received_list) != null);
        main.findViewById(R.id.gift_received_list).performClick();
        Activity received = AppHost.next();
        assertTrue(received instanceof GiftReceivedListActivity);
        ListView list = ((PullToRefreshListView) received.findViewById(R.id.mylistview)).getRefreshableView();
        // Two children: the pull header at index 0 and the one received gift at index 1.
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 2));
        assertTrue(AppHost.texts(list.getChildAt(1)).contains("送礼人:小礼"));
        shadowOf(list).performItemClick(1);

        Activity details = AppHost.next();
        assertTrue(details instanceof GiftReceivedDetailsActivity);
        // tn is kept from the launch intent so that the backend entry marked deleted can be
        // matched to this gift later.
        String tn = details.getIntent().getStringExtra("tn");
        // item_value is looked up inside order_layout, so this row's value view is found rather
        // than the first item_value in the window.
        TextView state = (TextView) details.findViewById(R.id.order_layout).findViewById(R.id.item_value);
        assertTrue(AppHost.idleUntil(() -> "待接收".equals(state.getText().toString())));
        assertEquals("万事如意", ((TextView) details.findViewById(R.id.wishes_text)).getText().toString());
        details.findViewById(R.id.confirm_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_dialog_neg_button).performClick(); // 确定
        // The state changes from 待接收 to 已接收 only after the accept call returns, and the action
        // buttons are hidden then.
        assertTrue(AppHost.idleUntil(() -> "已接收".equals(state.getText().toString())));
        assertEquals(View.GONE, details.findViewById(R.id.buttons_layout).getVisibility());

        // both gifts of the order are now in 13900139000's gift bank
        int inBank = 0;
        for (JSONObject gift : backend.store.giftBox) {
            // userId 2 is counted as the recipient; for example, an order carrying two gifts adds
            // two such entries, so inBank becomes 2.
            inBank += gift.getInt("userId") == 2 ? 1 : 0;
        }
        assertEquals(2, inBank);

        details.findViewById(R.id.titleRightButton).performClick(); // 删除
        assertTrue(AppHost.idleUntil(details::isFinishing));
        // The first circulate entry of giftOrders index 1 is the delivery opened here; the
        // recipient's delete sets recipientDeleted on it while the entry itself stays.
        JSONObject gift = backend.store.giftOrders.get(1).getJSONArray("circulate").getJSONObject(0);
        assertEquals(tn, gift.getString("trackingNumber"));
        assertTrue(gift.getBoolean("recipientDeleted"));
    }
}
