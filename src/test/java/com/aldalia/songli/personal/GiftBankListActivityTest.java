package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;

/** My gifts: 兑换 one to balance, 转赠 and 领取 open their screens with the gift. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GiftBankListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** In the gift bank list, taps a row's button and 确定 in the dialog it asks. */
    static void tapAndConfirm(ListView list, int row, int button) {
        list.getChildAt(row).findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sg_dialog_neg_button).performClick();
    }

    /** 我的 → 我的礼物: the list once its three gifts show. */
    static ListView giftBank(Activity[] bank) throws Exception {
        bank[0] = GiftPresentActivityTest.fromPersonalTab(R.id.gift_bank_list);
        assertTrue(bank[0] instanceof GiftBankListActivity);
        ListView list = ((PullToRefreshListView) bank[0].findViewById(R.id.mylistview)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 4));
        return list;
    }

    @Test
    public void exchangeForwardAndPickUp() throws Exception {
        Activity[] bank = new Activity[1];
        ListView list = giftBank(bank);
        assertEquals("[好友赠送, 2026-12-02 10:00:00, 陶瓷马克杯/白色/350毫升/SL-505, ￥49, ×1, 领取, 转赠, 兑换]",
                AppHost.texts(list.getChildAt(2)).toString());

        // 兑换: the mug's 49 goes to the balance and it leaves the list
        tapAndConfirm(list, 2, R.id.btn_3);
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3));
        assertEquals(549, backend.store.users.get(0).getDouble("balance"), 0.001);
        for (JSONObject gift : backend.store.giftBox) {
            assertTrue(gift.getInt("id") != 902);
        }

        // 转赠: the present screen holds the tea
        tapAndConfirm(list, 1, R.id.btn_2);
        Activity present = AppHost.next();
        assertTrue(present instanceof GiftPresentActivity);
        assertTrue(AppHost.texts(present.findViewById(R.id.bank_item_list)).contains("西湖龙井礼盒/绿色/250克/SL-501"));
        present.finish();

        // 领取: the pick-up screen holds the moon cakes
        tapAndConfirm(list, 2, R.id.btn_1);
        Activity pickUp = AppHost.next();
        assertTrue(pickUp instanceof GiftPickUpGoodsActivity);
        assertTrue(AppHost.texts(pickUp.findViewById(R.id.bank_item_list)).contains("中秋月饼礼盒/红色/6枚装/SL-503"));
    }
}
