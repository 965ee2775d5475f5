/*
 * Robolectric tests of the home tab of MainFrameActivity against the AppHost.Backend store. Each
 * test runs between two calls to MainFrameActivityTest.freshProcess, and the stored login is
 * cleared afterwards. One test loads the first ten catalog cards, pulls up for the rest of the
 * seeded catalogs, and checks what a card and a carousel advert start. Another likes a card while
 * logged out and then logged in, and reads the count back from the store. The third counts the
 * WeChat requests recorded by WXAPIFactory. The helpers cards and shownPage search the laid-out
 * window.
 */
package com.aldalia.songli.home;

import static com.aldalia.songli.MainFrameActivityTest.find;
import static com.aldalia.songli.MainFrameActivityTest.pullUp;
import static com.aldalia.songli.MainFrameActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.MainFrameActivityTest;
import com.aldalia.songli.MyWebViewActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.home.view.HomeProductItemView;
import com.aldalia.songli.mall.ProductListActivity2;
import com.aldalia.songli.personal.OrderResultActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home page, liking a catalog card and sharing to WeChat: MainFrameActivity's 首页 tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeFragmentTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        MainFrameActivityTest.freshProcess();
    }

    @After
    public void tearDown() {
        MainFrameActivityTest.freshProcess();
        // Clears the saved login so the next test starts logged out.
        LoginUserBase.getInstance().clear().save();
    }

    @Test
    public void advertsCatalogCardsAndTheNextPage() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The supplier yields null until exactly ten cards are shown, so idleUntil waits for that
        // first page and then returns the list.
        List<HomeProductItemView> cards = AppHost.idleUntil(() -> cards(main).size() == 10 ? cards(main) : null);
        // The seed must hold more than ten catalogs for the pull-up to have a second page to bring
        // in; with 12 seeded, the count goes from 10 to 12.
        int all = backend.store.seed.getJSONArray("catalogs").length();
        assertTrue(all > 10);

        // pulled up at the bottom, the next page of catalogs follows
        pullUp((PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_scroll));
        // Waits until every seeded catalog has a card.
        assertTrue(AppHost.idleUntil(() -> cards(main).size() == all));

        // a catalog card opens its products
        cards.get(1).performClick();
        // Reads the intent Robolectric recorded without launching it, so only its extras are
        // checked here.
        Intent products = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity2.class.getName(), products.getComponent().getClassName());
        assertEquals("102", products.getStringExtra("cid"));
        assertEquals("送给朋友", products.getStringExtra("title"));

        // an advert opens the web view with its link and title
        ViewPager carousel = find(main.getWindow().getDecorView(), ViewPager.class).get(0);
        // shownPage returns null until the pager has laid out a page at its scroll offset, so this
        // waits for layout before clicking.
        View advert = AppHost.idleUntil(() -> shownPage(carousel));
        advert.performClick();
        Activity web = AppHost.next();
        assertTrue(web instanceof MyWebViewActivity);
        // Either of the first two seeded adverts may be the one in view, so the advert is matched
        // by the url extra the web view was started with.
        JSONObject shown = null;
        for (int i = 0; i < 2; i++) {
            JSONObject seeded = backend.store.seed.getJSONArray("adverts").getJSONObject(i);
            if (seeded.getString("link").equals(web.getIntent().getStringExtra("url"))) {
                shown = seeded;
            }
        }
        assertEquals(shown.getString("title"), web.getIntent().getStringExtra("title"));
        // The title must also appear among the texts of the web screen's views, not only in its
        // intent.
        assertTrue(AppHost.texts(web.getWindow().getDecorView()).contains(shown.getString("title")));
    }

    @Test
    public void likeACatalogCard() throws Exception {
        // Starts logged out so the first like goes to login.
        LoginUserBase.getInstance().clear().save();
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        HomeProductItemView card = AppHost.idleUntil(() -> cards(main).size() > 0 ? cards(main).get(0) : null);

        // logged out, a like goes to the login screen
        card.findViewById(R.id.praise_item).performClick();
        assertTrue(AppHost.next() instanceof LoginActivity);

        // After logging in, the process is reset and a new activity is built so the home page
        // loads with the stored login.
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        MainFrameActivityTest.freshProcess();
        MainFrameActivity again = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        HomeProductItemView liked = AppHost.idleUntil(() -> cards(again).size() > 0 ? cards(again).get(0) : null);
        liked.findViewById(R.id.praise_item).performClick();
        // Waits until the liked card shows the count 1.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(liked).contains("1")));

        // the stand-in counts it once for this user
        Map<String, String> ask = new HashMap<>();
        // Asks the store's JsonPraise handler directly, with the logged-in token, so the count
        // comes from the store's state rather than from the view.
        ask.put("act", "2");
        ask.put("flag", "2|101");
        ask.put("token", LoginUserBase.getInstance().getToken());
        JSONObject info = backend.store.answer("JsonPraise", ask).getJSONObject("data");
        // One like in total, and the store marks this user as having liked.
        assertEquals(1, info.getInt("praiseCount"));
        assertEquals(1, info.getInt("hasPraise"));
    }

    @Test
    public void shareToWeChatFriendsAndTimeline() throws Exception {
        // The received list is static and outlives a test, so it is emptied first and the counts
        // below start at zero.
        WXAPIFactory.received.clear();
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View share = AppHost.idleUntil(() -> main.findViewById(R.id.common_title_share_icon));
        // Each item needs its own tap on the share icon to open the dialog; the item is found by
        // its text in the latest dialog's window.
        for (String item : new String[]{"微信好友", "微信朋友圈"}) {
            share.performClick();
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        }
        // The two requests arrive in click order: first the session scene, then the timeline.
        assertEquals(2, WXAPIFactory.received.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.received.get(0)).scene);
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.received.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        // The shared web page link begins with http.
        assertTrue(((WXWebpageObject) timeline.message.mediaObject).webpageUrl.startsWith("http"));

        // the order result page shares to the timeline too
        Activity result = Robolectric.buildActivity(OrderResultActivity.class, new Intent().putExtra("isNotPay", 1)).setup().get();
        // The order result screen is built with isNotPay 1, and its share icon sends a third
        // request straight away, with no dialog.
        result.findViewById(R.id.share_icon).performClick();
        assertEquals(3, WXAPIFactory.received.size());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.received.get(2)).scene);
    }

    /**
     * Every HomeProductItemView in the window, in the order MainFrameActivityTest.find returns
     * them.
     */
    private static List<HomeProductItemView> cards(Activity main) {
        return find(main.getWindow().getDecorView(), HomeProductItemView.class);
    }

    /** The carousel page in view, once laid out. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the scroll offset is the one in view. The width
            // check skips pages not yet laid out, which would also sit at 0 while the scroll is 0.
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                return page;
            }
        }
        return null;
    }
}
