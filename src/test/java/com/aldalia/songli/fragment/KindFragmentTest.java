package com.aldalia.songli.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.activity.PresentListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The categories tab, a category child's products and their price filter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class KindFragmentTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void aCategoryChildListsItsProductsAndThePriceFilterNarrowsThem() throws Exception {
        Activity main = HomeFragmentTest.openMain();
        main.findViewById(R.id.rl_tab_two).performClick();
        ListView left = AppHost.idleUntil(() -> main.findViewById(R.id.listViewLeft));
        ListView right = main.findViewById(R.id.listViewRight);
        assertTrue(AppHost.idleUntil(() -> left.getChildCount() == 3));
        assertEquals(Arrays.asList("食品", "家居", "饰品"), AppHost.texts(left));

        // the left list selects 饰品; the right list shows it with its children
        left.performItemClick(left.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView selected = left.getChildAt(2).findViewById(R.id.tv_name);
        assertEquals(ContextCompat.getColor(main, R.color.red_text), selected.getCurrentTextColor());
        assertEquals(Arrays.asList("饰品", "项链", "手表"), AppHost.texts(right.getChildAt(2 - right.getFirstVisiblePosition())));

        // a child opens its products
        viewWithText(right, "手表").performClick();
        Activity products = AppHost.next();
        assertTrue(products instanceof PresentListActivity);
        RecyclerView list = AppHost.idleUntil(() -> products.findViewById(R.id.recyclerView));
        // (the footer's load-more of page 2 has come back when it reads 加载更多 again)
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(list).containsAll(Arrays.asList("商务手表", "儿童手表", "加载更多"))));

        // 筛选 shows the price fields; 100 to 500 leaves the product in that range
        products.findViewById(R.id.title_bar).findViewById(R.id.fl_right).performClick();
        assertEquals(View.VISIBLE, products.findViewById(R.id.layout_choose).getVisibility());
        filter(products, "100", "500");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(list).containsAll(Arrays.asList("￥ 199", "加载更多")) && !AppHost.texts(list).contains("商务手表")));

        // nothing in 2000 to 3000: the stand-in answers error 8 and the empty view shows
        filter(products, "2000", "3000");
        assertTrue(AppHost.idleUntil(() -> products.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
        // a later filter that finds products shows the list again
        filter(products, "100", "500");
        assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && AppHost.texts(list).contains("￥ 199")));
        assertEquals(View.GONE, products.findViewById(R.id.empty_view).getVisibility());
    }

    static void filter(Activity products, String start, String end) {
        ((EditText) products.findViewById(R.id.et_start)).setText(start);
        ((EditText) products.findViewById(R.id.et_end)).setText(end);
        products.findViewById(R.id.tv_search).performClick();
    }

    /** The first view under view that shows exactly that text. */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
