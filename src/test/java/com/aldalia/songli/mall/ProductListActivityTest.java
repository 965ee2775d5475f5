/*
 * A Robolectric test of the two product list screens against the AppHost.Backend store, with
 * freshProcess before and after. ProductListActivity, given a sub-category cid, shows its
 * products; the title button reveals the price fields, a 50 to 100 range leaves one product, and
 * tapping it opens details. ProductListActivity2, given a catalog cid, shows three products; a
 * pull-up finds no further page, and a grid tap starts details with product id 502. names reads
 * product names from the grid's laid-out children.
 */
package com.aldalia.songli.mall;

import static com.aldalia.songli.AppHost.toast;
import static com.aldalia.songli.MainFrameActivityTest.pullUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MainFrameActivityTest;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A sub-category's products with the price filter, a home catalog's products, paging, and opening a product. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ProductListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        MainFrameActivityTest.freshProcess();
    }

    @After
    public void tearDown() {
        MainFrameActivityTest.freshProcess();
    }

    @Test
    public void priceFilterCatalogListPagingAndAProduct() throws Exception {
        // as the 商城 tab's sub-category 糕点 opens it
        Activity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent().putExtra("cid", "12").putExtra("title", "糕点")).setup().get();
        // Compares the whole list, so both order and count must match.
        assertTrue(AppHost.idleUntil(() -> names(list).equals(Arrays.asList("中秋月饼礼盒", "手工曲奇饼干"))));
        list.findViewById(R.id.titleRightButton).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.search_price_wrap).getVisibility());
        ((EditText) list.findViewById(R.id.low_price)).setText("50");
        ((EditText) list.findViewById(R.id.height_price)).setText("100");
        list.findViewById(R.id.search_price).performClick();
        // The 50 to 100 range keeps only 中秋月饼礼盒.
        assertTrue(AppHost.idleUntil(() -> names(list).equals(Arrays.asList("中秋月饼礼盒"))));
        // The clickable grid is the refreshable view inside the pull-to-refresh wrapper.
        GridView grid = (GridView) ((PullToRefreshBase<?>) list.findViewById(R.id.right_List)).getRefreshableView();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(AppHost.next() instanceof ProductDetailsActivity);

        // as a home catalog card opens it: the catalog's products, and the next page when pulled up
        Activity catalog = Robolectric.buildActivity(ProductListActivity2.class,
                new Intent().putExtra("cid", "101").putExtra("title", "送给父母")).setup().get();
        assertTrue(AppHost.idleUntil(() -> names(catalog).equals(Arrays.asList("西湖龙井礼盒", "普洱茶饼", "中秋月饼礼盒"))));
        // Earlier toasts are dropped so toast() reads only the one the pull-up shows.
        ShadowToast.reset();
        pullUp((PullToRefreshBase<?>) catalog.findViewById(R.id.right_List));
        // The store has no second page, so the screen shows 暂无数据 and the grid keeps its 3
        // products.
        assertTrue(AppHost.idleUntil(() -> "暂无数据".equals(toast())));
        assertEquals(3, names(catalog).size());
        GridView grid2 = (GridView) ((PullToRefreshBase<?>) catalog.findViewById(R.id.right_List)).getRefreshableView();
        grid2.performItemClick(grid2.getChildAt(1), 1, 1);
        // Waits until the details start has been recorded.
        Intent details = AppHost.idleUntil(() -> shadowOf(catalog).getNextStartedActivity());
        // The second grid item, 普洱茶饼, carries product id 502.
        assertEquals(502, details.getIntExtra("productId", 0));
    }

    /** The product names the grid shows. */
    static List<String> names(Activity list) {
        // Only children the grid has laid out are read, so a list longer than the screen would be
        // cut short.
        GridView grid = (GridView) ((PullToRefreshBase<?>) list.findViewById(R.id.right_List)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.product_name_1)).getText().toString());
        }
        return names;
    }
}
