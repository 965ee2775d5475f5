/*
 * Tests the gift box and holds two helpers the other screen tests reuse: rows waits for a
 * RecyclerView list to settle, and started takes the next started intent. A row opens the product
 * detail; 兑换, once confirmed, and 提现 both remove a gift and raise the stored balance; 赠送 and 领取
 * pass the gift to their screens in the intent. An empty box shows an empty view until a refresh
 * brings a gift.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.entity.MyPresentListEntity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The gift box: a row opens its product; 兑换 (confirmed) and 提现 turn a gift into balance; 赠送 and 领取 open their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyPresentActivityTest {
    /**
     * A fresh Backend for each test; balance and giftBox in its store are checked.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** The list's rows once it shows that many (the footer aside) and no reload is under way. */
    static RecyclerView rows(Activity screen, int count) throws Exception {
        // Waits until no refresh is running, the list is shown, a holder exists at the last
        // expected position and the adapter has at most one extra item for the footer. For count
        // 2, a list still holding 3 gifts plus a footer has 4 items and keeps waiting.
        assertTrue(AppHost.idleUntil(() -> screen.findViewById(R.id.recyclerView) != null
                && !((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && screen.findViewById(R.id.recyclerView).isShown()
                && ((RecyclerView) screen.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(count - 1) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount() <= count + 1));
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    /**
     * Takes the next started intent off Robolectric's queue, so each call sees a newer one.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void giftBoxOpensExchangesCashesGivesAndClaims() throws Exception {
        Activity box = WalletActivityTest.fromMyTab("13800138000", R.id.tv_my_present);
        assertTrue(box instanceof MyPresentActivity);
        RecyclerView list = rows(box, 3);
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList("好友赠送", "西湖龙井礼盒 SL-501 绿色 250克", " x 2", "￥168",
                "陶瓷马克杯 SL-505 白色 350毫升", "中秋月饼礼盒 SL-503 红色 6枚装", " x 3")));

        list.getChildAt(0).performClick();
        Intent detail = started();
        assertEquals(PresentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The product id travels as the string "501".
        assertEquals("501", detail.getStringExtra("id"));

        // 兑换, confirmed: 2 x 168 into the balance
        list.getChildAt(0).findViewById(R.id.tv_exchange).performClick();
        CashTypeListActivityTest.tapInDialog("确认");
        list = rows(box, 2);
        assertEquals(836.0, backend.store.users.get(0).getDouble("balance"), 0.001);
        // 提现: 49 into the balance, then the withdrawal screen
        list.getChildAt(0).findViewById(R.id.tv_cash).performClick();
        // 提现 opens the withdrawal screen and adds the mug's 49: 836 + 49 = 885.
        assertTrue(AppHost.next() instanceof CashActivity);
        assertEquals(885.0, backend.store.users.get(0).getDouble("balance"), 0.001);
        list = rows(box, 1);
        assertEquals(1, backend.store.giftBox.stream().filter(g -> g.optInt("userId") == 1).count());

        // 赠送 and 领取 hand the gift on
        list.getChildAt(0).findViewById(R.id.tv_to_give).performClick();
        Intent give = started();
        assertEquals(PlaceOrderActivity.class.getName(), give.getComponent().getClassName());
        // 赠送 passes a list of gifts under present_in_present; 领取 below passes one gift under
        // present.
        assertEquals(903, ((List<MyPresentListEntity.NodesBean>) give.getSerializableExtra("present_in_present")).get(0).id);
        list.getChildAt(0).findViewById(R.id.tv_get).performClick();
        Intent claim = started();
        assertEquals(GetPresentActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(903, ((MyPresentListEntity.NodesBean) claim.getSerializableExtra("present")).id);
    }

    @Test
    public void anEmptyGiftBoxShowsTheGiftsThatARefreshBrings() throws Exception {
        Activity box = WalletActivityTest.fromMyTab("13900139000", R.id.tv_my_present);
        assertTrue(AppHost.idleUntil(() -> box.findViewById(R.id.empty_view) != null && box.findViewById(R.id.empty_view).isShown()));
        // Copies the first gift through its JSON text so the original entry stays unchanged, then
        // gives the copy to the second user.
        backend.store.giftBox.add(new JSONObject(backend.store.giftBox.get(0).toString()).put("userId", backend.store.users.get(1).getInt("userId")));
        ((SwipeRefreshLayout.OnRefreshListener) box).onRefresh();
        // The refresh shows the new gift, which the list did not show before.
        assertTrue(AppHost.texts(rows(box, 1)).contains("西湖龙井礼盒 SL-501 绿色 250克"));
    }
}
