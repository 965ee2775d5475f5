/*
 * Logs in, builds the promotion list screen directly and checks that it lists one person the
 * account brought in, with that person's phone and state.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The people the user brought in, and whether they have bought yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyPromotionActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void listsThePeopleBroughtIn() throws Exception {
        // The login has to hold before setup(), which is when the activity is created and starts
        // loading.
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity promotions = Robolectric.buildActivity(MyPromotionActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) promotions.findViewById(R.id.promotion_list)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == 2)); // the pull header and one person
        // Child 1 is the person's row because child 0 is the pull header; the row's texts must be
        // exactly these two.
        assertEquals(Arrays.asList("13900139000", "已注册"), AppHost.texts(rows.getChildAt(1)));
    }
}
