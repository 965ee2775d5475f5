package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The price filter's checks, on a category child's products opened as the categories tab opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PresentListActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void priceFilterChecks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresentListActivity.class)
                .putExtra("id", "32").putExtra("name", "手表");
        Activity products = Robolectric.buildActivity(PresentListActivity.class, intent).setup().get();
        RecyclerView list = AppHost.idleUntil(() -> products.findViewById(R.id.recyclerView));
        // (the footer's load-more of page 2 has come back when it reads 加载更多 again)
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(list).containsAll(java.util.Arrays.asList("商务手表", "儿童手表", "加载更多"))));
        products.findViewById(R.id.title_bar).findViewById(R.id.fl_right).performClick();

        // the start must be below the end
        filter(products, "500", "500");
        assertEquals("起始价格须小于结束价格", ShadowToast.getTextOfLatestToast());

        // an empty end sends nothing: no toast, the list stays
        ShadowToast.reset();
        filter(products, "100", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(list).contains("商务手表"));

        // an empty start counts as 0
        filter(products, "", "300");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(list).contains("儿童手表") && !AppHost.texts(list).contains("商务手表")));
    }

    private static void filter(Activity products, String start, String end) {
        ((EditText) products.findViewById(R.id.et_start)).setText(start);
        ((EditText) products.findViewById(R.id.et_end)).setText(end);
        products.findViewById(R.id.tv_search).performClick();
    }
}
