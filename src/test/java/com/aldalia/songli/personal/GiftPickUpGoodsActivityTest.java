/*
 * Checks picking up a gift from the gift bank. The first test asks to pick up the gift in row 1
 * and, on the pick-up screen, swaps the default address 张三 for 小礼 through
 * EditOrderAddressListActivity. It then confirms and expects OrderResultActivity plus a claim in
 * the backend store with that address. The second test checks the toasts for a user with no
 * address and for a user who has an address but no gift chosen.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A gift from the gift bank picked up: the default address shows, another is chosen from the address list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GiftPickUpGoodsActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void pickUpToTheChosenAddress() throws Exception {
        Activity[] bank = new Activity[1];
        ListView list = GiftBankListActivityTest.giftBank(bank);
        // Row 1 of the gift list holds the tea; tapAndConfirm taps its btn_1 and accepts the
        // dialog that follows.
        GiftBankListActivityTest.tapAndConfirm(list, 1, R.id.btn_1); // 领取 the tea
        Activity pickUp = AppHost.next();
        TextView name = (TextView) pickUp.findViewById(R.id.textview_receiver_name_content);
        assertTrue(AppHost.idleUntil(() -> "张三".equals(name.getText().toString()))); // the default address

        pickUp.findViewById(R.id.layout_receiver_info).performClick();
        Activity addresses = AppHost.next();
        assertTrue(addresses instanceof EditOrderAddressListActivity);
        ListView rows = (ListView) addresses.findViewById(R.id.listview_modify_order_address_list);
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == 2));
        // Row 1 of the address list is 小礼; the tap finishes the list with that address, and back
        // delivers it to the pick-up screen.
        rows.getChildAt(1).findViewById(R.id.layout_new_easy_buy_address_list_item_backgroud).performClick();
        GiftPresentActivityTest.back(pickUp, addresses);
        assertTrue(AppHost.idleUntil(() -> "小礼".equals(name.getText().toString()))); // the chosen one
        assertEquals("科技园2号", ((TextView) pickUp.findViewById(R.id.textview_receiver_address_content)).getText().toString());

        pickUp.findViewById(R.id.confirm_btn).performClick();
        Activity result = AppHost.next();
        assertTrue(result instanceof OrderResultActivity);
        assertEquals("领取成功", ((TextView) result.findViewById(R.id.titleText)).getText().toString());

        // The first claim has the chosen street and one manifest line with quantity 2, and gift
        // 901, the tea, is no longer in the gift box.
        JSONObject claim = backend.store.claims.get(0);
        assertEquals("科技园2号", claim.getString("address"));
        assertEquals(2, claim.getJSONArray("manifest").getJSONObject(0).getInt("quantity"));
        for (JSONObject gift : backend.store.giftBox) {
            assertTrue(gift.getInt("id") != 901);
        }
    }

    @Test
    public void addressAndGiftChecks() throws Exception {
        GiftReceivedListActivityTest.logInRecipient(); // 13900139000 has no address yet
        // An empty Intent carries no gift, so only the address state differs between the two
        // halves of this test.
        Activity pickUp = Robolectric.buildActivity(GiftPickUpGoodsActivity.class, new Intent()).setup().get();
        // This user has no address, so the screen shows textview_receiver_address, and confirming
        // stops at the address toast.
        assertTrue(AppHost.idleUntil(() -> pickUp.findViewById(R.id.textview_receiver_address).isShown()));
        pickUp.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请选择地址.".equals(AppHost.toast())));

        // Logging in as 13800138000 brings the default address 张三, so the only thing still missing
        // is a gift.
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity withAddress = Robolectric.buildActivity(GiftPickUpGoodsActivity.class, new Intent()).setup().get();
        TextView name = (TextView) withAddress.findViewById(R.id.textview_receiver_name_content);
        assertTrue(AppHost.idleUntil(() -> "张三".equals(name.getText().toString())));
        withAddress.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppHost.idleUntil(() -> "请选择礼物".equals(AppHost.toast())));
    }
}
