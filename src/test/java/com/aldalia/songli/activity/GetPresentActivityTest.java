/*
 * Tests the gift claim screen opened from a gift box row. The screen shows a delivery address and
 * gift quantities, lets the user pick another address from the address list, and on submit records
 * a claim in the backend store. claim opens the box, waits for its rows and taps 领取 on one of
 * them; address joins the three address labels for comparison. The second test shows that a user
 * without an address cannot submit a claim.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Claiming a gift for delivery to the default or a chosen address, with quantities; GetPresentActivity's check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GetPresentActivityTest {
    /**
     * A fresh Backend for each test; claims and giftBox in its store are checked after submitting.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The gift box's 领取 on its row at that position: the claim screen once it has loaded. */
    private static Activity claim(Activity main, int gifts, int row) throws Exception {
        // open and rows come from the other screens' tests and wait for the box to show exactly
        // that many gifts before the row's button is tapped.
        Activity box = WalletActivityTest.open(main, R.id.tv_my_present);
        MyPresentActivityTest.rows(box, gifts).getChildAt(row).findViewById(R.id.tv_get).performClick();
        Activity claim = AppHost.next();
        assertTrue(claim instanceof GetPresentActivity);
        assertTrue(AppHost.idleUntil(() -> claim.findViewById(R.id.btn_submit) != null));
        return claim;
    }

    /**
     * Joins name, phone and address with single spaces, the form the assertions compare against.
     */
    private static String address(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_get_name)).getText() + " " + ((TextView) screen.findViewById(R.id.tv_get_phone)).getText()
                + " " + ((TextView) screen.findViewById(R.id.tv_get_address)).getText();
    }

    @Test
    public void claimsAGiftToAChosenAddress() throws Exception {
        // User 1's box holds three gifts; row 2 is the mooncake box with quantity 3, and its
        // default address is filled in.
        Activity claim = claim(WalletActivityTest.myTab("13800138000"), 3, 2);
        assertEquals("张三 13800138000 天河路1号", address(claim));
        ListView gifts = (ListView) claim.findViewById(R.id.listView);
        // A row built with no view to reuse reflects the adapter's current data, so building it
        // again after the taps shows the changed quantity.
        View row = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("中秋月饼礼盒 SL-503 红色 6枚装", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        // 3, minus 1 twice, plus 1 gives the 2 checked below.
        row.findViewById(R.id.img_sub_num).performClick();
        row.findViewById(R.id.img_sub_num).performClick();
        row.findViewById(R.id.img_plus_num).performClick();
        row = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());

        // another address, chosen from the list
        claim.findViewById(R.id.layout).performClick();
        Activity chooser = AppHost.next();
        assertTrue(chooser instanceof ChooseAddressActivity);
        assertTrue(AppHost.idleUntil(() -> chooser.findViewById(R.id.listView) != null
                && ((ListView) chooser.findViewById(R.id.listView)).getCount() == 2));
        ListView addresses = (ListView) chooser.findViewById(R.id.listView);
        addresses.performItemClick(addresses.getAdapter().getView(1, null, addresses), 1, 1);
        // Hands the chooser's result back to the claim screen, which then shows the chosen
        // address.
        CashActivityTest.returnResult(claim, chooser);
        assertEquals("小礼 13800138000 科技园2号", address(claim));

        claim.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.idleUntil(claim::isFinishing));
        // The submitted claim is expected first in the store's claims, carrying the chosen address
        // and quantity 2.
        JSONObject order = backend.store.claims.get(0);
        assertEquals("科技园2号", order.getString("address"));
        assertEquals(2, order.getJSONArray("manifest").getJSONObject(0).getInt("quantity"));
        // one of the three is left in the box
        JSONObject left = backend.store.giftBox.stream().filter(g -> g.optInt("id") == 903).findFirst().get();
        assertEquals(1, left.getJSONArray("manifest").getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void claimChecksTheAddress() throws Exception {
        // the second user, with no address yet, accepts the gifts the first one sent
        Activity main = WalletActivityTest.myTab("13900139000");
        // The received list has one entry from the first user; accepting it through the dialog
        // hides the 接收 button.
        Activity received = WalletActivityTest.open(main, R.id.tv_receive);
        MyPresentActivityTest.rows(received, 1).getChildAt(0).performClick();
        Activity gift = AppHost.next();
        assertTrue(AppHost.idleUntil(() -> gift.findViewById(R.id.tv_receive) != null && gift.findViewById(R.id.tv_receive).isShown()));
        gift.findViewById(R.id.tv_receive).performClick();
        CashTypeListActivityTest.tapInDialog("确认");
        assertTrue(AppHost.idleUntil(() -> !gift.findViewById(R.id.tv_receive).isShown()));
        // After accepting, this user's box holds two gifts, and the claim opens on the first.
        Activity claim = claim(main, 2, 0);
        // With no address saved, the address block stays hidden.
        assertFalse(claim.findViewById(R.id.layout_address_choose).isShown());
        claim.findViewById(R.id.btn_submit).performClick();
        assertTrue(CashActivityTest.toasted("请选择收货地址"));
        assertFalse(claim.isFinishing());
        // The store still holds its two claims, so the refused submit added nothing.
        assertEquals(2, backend.store.claims.size());
    }
}
