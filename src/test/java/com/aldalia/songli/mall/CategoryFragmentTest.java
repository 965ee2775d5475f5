/*
 * A Robolectric test of the second bottom-menu tab of MainFrameActivity against the
 * AppHost.Backend store, with freshProcess before and after. It waits for the main categories and
 * picks the second one. It then checks the first row of that category's sub-categories, and that
 * tapping one opens ProductListActivity with its cid and its products.
 */
package com.aldalia.songli.mall;

import static com.aldalia.songli.MainFrameActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.MainFrameActivityTest;
import com.aldalia.songli.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The 商城 tab's categories, their sub-categories three a row, and a sub-category's products. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class CategoryFragmentTest {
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
    public void categoriesAndASubCategorysProducts() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.bottomMenu)).getChildAt(1).performClick();
        View page = main.getWindow().getDecorView();
        // Waits until 茶叶 shows anywhere in the window before taking the left list, so the lists
        // hold loaded data when they are read.
        ListView left = AppHost.idleUntil(() -> AppHost.texts(page).contains("茶叶") ? (ListView) main.findViewById(R.id.left_list) : null);
        assertEquals(Arrays.asList("食品", "家居", "饰品"), AppHost.texts(left));

        // a main category brings its sub-categories into view, three a row
        left.performItemClick(left.getChildAt(1), 1, 1);
        // Waits until the sub-category 杯具 of 家居 is shown after the click.
        View cup = AppHost.idleUntil(() -> withText(page, "杯具"));
        // The parent of the 杯具 view holds exactly its row of three, in order.
        assertEquals(Arrays.asList("杯具", "灯饰", "抱枕"), AppHost.texts((View) cup.getParent()));

        // a sub-category opens its products
        withText(page, "灯饰").performClick();
        Activity products = AppHost.next();
        assertTrue(products instanceof ProductListActivity);
        // The sub-category id reaches the product screen as a string extra, 22 for 灯饰.
        assertEquals("22", products.getIntent().getStringExtra("cid"));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(products.getWindow().getDecorView()).containsAll(Arrays.asList("灯饰", "星空小夜灯"))));
    }
}
