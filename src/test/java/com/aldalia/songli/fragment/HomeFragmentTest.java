package com.aldalia.songli.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.activity.MainActivity;
import com.aldalia.songli.activity.PresentDetailActivity;
import com.aldalia.songli.activity.PresentDetailActivityTest;
import com.aldalia.songli.activity.PresentVirtualListActivity;
import com.aldalia.songli.activity.ShareCashActivity;
import com.aldalia.songli.activity.ShareGiveActivity;
import com.aldalia.songli.activity.SharePayActivity;
import com.aldalia.songli.activity.SplashActivity;
import com.aldalia.songli.common.MyApp;
import com.ll.libraryll.convenientbanner.ConvenientBanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The home feed, likes and sharing the app: from the start, on the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeFragmentTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // the main thread's animation clock still holds the last time an earlier test ran to, past this
        // test's fresh clock, and would stall the go-to-top smooth scroll until the clock caught up
        AnimationUtils.currentAnimationTimeMillis();
    }

    /** The start, through the first-run guide, to MainActivity on its home tab, once the catalogs show. */
    public static Activity openMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.next().findViewById(R.id.btn_start).performClick();
        Activity main = AppHost.next();
        assertTrue(main instanceof MainActivity);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1));
        return main;
    }

    /** The row of the home catalog at that position (the banner header is row 0). */
    public static View catalogRow(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position + 1);
        return AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(position + 1) == null ? null
                : list.findViewHolderForAdapterPosition(position + 1).itemView);
    }

    @Test
    public void homeShowsAdvertsAndCatalogsPagesRefreshesGoesToTopAndOpensACatalog() throws Exception {
        Activity main = openMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        ConvenientBanner banner = main.findViewById(R.id.banner);
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // banner, the first page of 10 catalogs, the footer
        assertEquals(12, list.getAdapter().getItemCount());

        // scrolling to the end asks for the next page, its 2 catalogs join the list; then there are no more
        list.scrollBy(0, 100000);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 14));
        list.scrollBy(0, 100000);
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(13).itemView;
        assertTrue(AppHost.idleUntil(() -> "没有更多了".equals(footer.getText().toString())));
        View goToTop = main.findViewById(R.id.img_go_to_top);
        assertEquals(View.VISIBLE, goToTop.getVisibility());
        goToTop.performClick();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(AppHost.idleUntil(() -> layout.findFirstVisibleItemPosition() == 0));

        // pull to refresh starts again from the first page
        SwipeRefreshLayout.OnRefreshListener home = (SwipeRefreshLayout.OnRefreshListener)
                ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("tab_one");
        home.onRefresh();
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 12));

        // the second catalog opens its products
        catalogRow(list, 1).performClick();
        Activity catalog = AppHost.next();
        assertTrue(catalog instanceof PresentVirtualListActivity);
        RecyclerView products = AppHost.idleUntil(() -> catalog.findViewById(R.id.recyclerView));
        assertTrue(AppHost.idleUntil(() -> products.getChildCount() >= 3));
        assertTrue(AppHost.texts(products).containsAll(Arrays.asList("手工曲奇饼干", "陶瓷马克杯", "保温杯")));
        // the catalog's 3 products and the footer
        assertEquals(4, products.getAdapter().getItemCount());
    }

    @Test
    public void likingACatalogAndAProductCountsOneLikePerUser() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        Activity main = openMain();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View row = catalogRow(list, 0);
        TextView count = row.findViewById(R.id.tv_love_num);
        assertEquals("0", count.getText().toString());
        row.findViewById(R.id.ll_love).performClick();
        assertTrue(AppHost.idleUntil(() -> "1".equals(((TextView) catalogRow(list, 0).findViewById(R.id.tv_love_num)).getText().toString())));
        assertEquals(1, praiseInfo("2|101").getInt("praiseCount"));
        assertEquals(1, praiseInfo("2|101").getInt("hasPraise"));

        // the same user's second like is refused, and the count the stand-in keeps stays at 1
        catalogRow(list, 0).findViewById(R.id.ll_love).performClick();
        assertTrue(AppHost.idleUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, praiseInfo("2|101").getInt("praiseCount"));

        // a product of that catalog: its detail's like
        catalogRow(list, 0).performClick();
        Activity catalog = AppHost.next();
        RecyclerView products = AppHost.idleUntil(() -> catalog.findViewById(R.id.recyclerView));
        assertTrue(AppHost.idleUntil(() -> products.getChildCount() > 0));
        products.getChildAt(0).performClick();
        Activity detail = AppHost.next();
        assertTrue(detail instanceof PresentDetailActivity);
        // the heart takes a tap once the screen's second reply, the like state, has come in
        assertTrue(PresentDetailActivityTest.loaded(detail, "西湖龙井礼盒"));
        assertEquals("点赞", ((TextView) detail.findViewById(R.id.tv_love)).getText().toString());
        detail.findViewById(R.id.layout_love).performClick();
        assertTrue(AppHost.idleUntil(() -> detail.findViewById(R.id.tv_love) != null
                && "已赞".equals(((TextView) detail.findViewById(R.id.tv_love)).getText().toString())));
        assertEquals(1, praiseInfo("1|501").getInt("hasPraise"));
        assertEquals(1, praiseInfo("1|501").getInt("praiseCount"));
    }

    @Test
    public void sharingTheAppFromHomeAndTheResultScreensOpensTheShareSheet() throws Exception {
        Activity main = openMain();
        main.findViewById(R.id.title_bar).findViewById(R.id.fl_left).performClick();
        // the Umeng stand-in has no share platform and reports a cancel
        assertEquals("分享取消了", ShadowToast.getTextOfLatestToast());
        for (Class<? extends Activity> screen : Arrays.asList(ShareGiveActivity.class, SharePayActivity.class, ShareCashActivity.class)) {
            ShadowToast.reset();
            Activity result = Robolectric.buildActivity(screen, new Intent(main, screen)).setup().get();
            AppHost.idleUntil(() -> result.findViewById(R.id.btn_share) != null);
            result.findViewById(R.id.btn_share).performClick();
            assertEquals(screen.getSimpleName(), "分享取消了", ShadowToast.getTextOfLatestToast());
        }
    }

    /** What the stand-in answers the logged-in user for a like flag (JsonPraise act 2). */
    private JSONObject praiseInfo(String flag) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("act", "2");
        p.put("flag", flag);
        p.put("token", ((MyApp) RuntimeEnvironment.getApplication()).getToken());
        return backend.store.answer("JsonPraise", p).getJSONObject("data");
    }
}
