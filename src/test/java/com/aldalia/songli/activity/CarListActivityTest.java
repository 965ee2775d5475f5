package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Adding to the cart and buying now, and the cart: from MainActivity's tabs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CarListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Logs the seeded user in and opens MainActivity, as the start leaves it. */
    static Activity mainLoggedIn() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A cart line of the logged-in user, added as the detail screen's add-to-cart call adds it. */
    static void inCart(AppHost.Backend backend, int pid, int cid, int sid, int q) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("act", "1");
        p.put("token", ((MyApp) RuntimeEnvironment.getApplication()).getToken());
        p.put("pid", "" + pid);
        p.put("cid", "" + cid);
        p.put("sid", "" + sid);
        p.put("q", "" + q);
        assertEquals(0, backend.store.answer("JsonMallShoppingCart", p).getInt("error"));
    }

    /** The cart tab's view, once MainActivity has added it. */
    static View cartTab(Activity main) throws Exception {
        return AppHost.idleUntil(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("tab_three").getView());
    }

    /** The list's row once it holds that many. */
    static View row(RecyclerView list, int position, int count) throws Exception {
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() >= count));
        return list.getChildAt(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the screen's own view with that id (the lists' rows reuse some ids). */
    static String text(Activity activity, int id) {
        return ((TextView) own(activity.getWindow().getDecorView(), id)).getText().toString();
    }

    private static View own(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = own(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts with that id in each row of a list. */
    static List<String> texts(View list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            texts.add(text(((ViewGroup) list).getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void addToCartThenBuyNowFromTheProductDetail() throws Exception {
        Activity main = mainLoggedIn();
        row((RecyclerView) main.findViewById(R.id.recyclerView), 1, 2).performClick(); // catalog 送给父母
        Activity products = AppHost.next();
        row(AppHost.idleUntil(() -> (RecyclerView) products.findViewById(R.id.recyclerView)), 0, 1).performClick(); // 西湖龙井礼盒
        Activity detail = AppHost.next();
        assertTrue(detail instanceof PresentDetailActivity);
        // the like state's reply sets the screen's data again, first size included: choose after both
        assertTrue(PresentDetailActivityTest.loaded(detail, "西湖龙井礼盒"));

        // in the side panel: the second size, two of them, confirm
        detail.findViewById(R.id.layout_add_to_car).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView().findViewById(R.id.rg_size)).getChildAt(1).performClick();
        popup.getContentView().findViewById(R.id.tv_add).performClick();
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        Activity cart = AppHost.next();
        assertTrue(cart instanceof CarListActivity);
        View line = row(AppHost.idleUntil(() -> (RecyclerView) cart.findViewById(R.id.recyclerView)), 0, 1);
        assertEquals("西湖龙井礼盒 SL-501 绿色 500克", text(line, R.id.tv_name));
        assertEquals("2", text(line, R.id.tv_num));
        JSONObject added = backend.store.cart.get(0);
        assertEquals(50112, added.getInt("sizeId"));
        assertEquals(2, added.getInt("quantity"));

        // buy now adds the same choice and opens the gift order with it
        detail.findViewById(R.id.tv_buy_now).performClick();
        Activity order = AppHost.next();
        assertTrue(order instanceof PlaceOrderActivity);
        assertTrue(AppHost.texts(AppHost.idleUntil(() -> order.findViewById(R.id.lv_choose_in_car))).contains("西湖龙井礼盒 SL-501 绿色 500克"));
        assertEquals(2, backend.store.cart.size());
        assertEquals(Arrays.asList("336.00", "0", "0.00"), Arrays.asList(text(order, R.id.tv_price),
                text(order, R.id.tv_present_num), text(order, R.id.tv_price_all)));
    }

    @Test
    public void cartListsChangesDeletesSelectsAndGoesOn() throws Exception {
        Activity main = mainLoggedIn();
        inCart(backend, 503, 5031, 50311, 1); // 中秋月饼礼盒 88
        inCart(backend, 504, 5041, 50412, 1); // 手工曲奇饼干 39.9

        // the cart tab lists both lines
        main.findViewById(R.id.rl_tab_three).performClick();
        RecyclerView tabList = (RecyclerView) cartTab(main).findViewById(R.id.recyclerView);
        assertEquals("中秋月饼礼盒 SL-503 红色 6枚装", text(row(tabList, 0, 2), R.id.tv_name));
        assertEquals("手工曲奇饼干 SL-504 原味 大盒", text(row(tabList, 1, 2), R.id.tv_name));

        // so does the cart screen from the "my" tab
        main.findViewById(R.id.rl_tab_four).performClick();
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.layout_car) != null && main.findViewById(R.id.layout_car).isShown()));
        main.findViewById(R.id.layout_car).performClick();
        Activity cart = AppHost.next();
        RecyclerView list = AppHost.idleUntil(() -> (RecyclerView) cart.findViewById(R.id.recyclerView));
        row(list, 0, 2).findViewById(R.id.img_plus_num).performClick();
        assertTrue(AppHost.idleUntil(() -> "2".equals(text(list.getChildAt(0), R.id.tv_num))));
        assertEquals(2, backend.store.cart.get(0).getInt("quantity"));
        list.getChildAt(0).findViewById(R.id.img_sub_num).performClick();
        assertTrue(AppHost.idleUntil(() -> "1".equals(text(list.getChildAt(0), R.id.tv_num))));
        list.getChildAt(0).findViewById(R.id.img_sub_num).performClick(); // never below 1
        AppHost.idleUntil(() -> true);
        assertEquals(1, backend.store.cart.get(0).getInt("quantity"));

        // one selected, then all
        list.getChildAt(1).findViewById(R.id.img_choose).performClick();
        assertEquals("合计:￥39.90", text(cart, R.id.tv_price_all));
        cart.findViewById(R.id.img_choose_all).performClick();
        assertEquals("合计:￥127.90", text(cart, R.id.tv_price_all));

        // delete the first line: it leaves the cart and the total
        list.getChildAt(0).findViewById(R.id.img_del).performClick();
        assertTrue(AppHost.idleUntil(() -> "合计:￥39.90".equals(text(cart, R.id.tv_price_all))));
        assertEquals(1, backend.store.cart.size());
        assertEquals(504, backend.store.cart.get(0).getInt("productId"));

        // go on with the selected line
        cart.findViewById(R.id.tv_give_present).performClick();
        Activity order = AppHost.next();
        assertTrue(order instanceof PlaceOrderActivity);
        assertEquals(Arrays.asList("手工曲奇饼干 SL-504 原味 大盒"), texts(AppHost.idleUntil(() -> order.findViewById(R.id.lv_choose_in_car)), R.id.tv_name));
        assertEquals("39.90", text(order, R.id.tv_price));
    }

    @Test
    public void cartRefusesGoingOnWithNothingSelected() throws Exception {
        Activity main = mainLoggedIn();
        inCart(backend, 503, 5031, 50311, 1);
        main.findViewById(R.id.rl_tab_three).performClick();
        View tab = cartTab(main);
        row((RecyclerView) tab.findViewById(R.id.recyclerView), 0, 1);
        tab.findViewById(R.id.tv_give_present).performClick();
        assertEquals("请选择您要购买的商品.", ShadowToast.getTextOfLatestToast());

        // the cart screen sends the empty choice and the server refuses it
        ShadowToast.reset();
        Activity cart = Robolectric.buildActivity(CarListActivity.class).setup().get();
        row(AppHost.idleUntil(() -> (RecyclerView) cart.findViewById(R.id.recyclerView)), 0, 1);
        cart.findViewById(R.id.tv_give_present).performClick();
        assertTrue(AppHost.idleUntil(() -> "请选择您要购买的商品.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, backend.store.cart.size());
    }
}
