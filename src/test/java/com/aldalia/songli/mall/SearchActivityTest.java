/*
 * Drives a search from start to finish. MainFrameActivity opens, its title search icon starts
 * SearchActivity, and the grid first fills with ten products that no word has filtered. Typing 礼盒
 * and pressing the search button then narrows the names to the two gift boxes. The JUnit rule
 * supplies the backend data, and freshProcess runs both before and after the test so that no
 * process state carries between runs.
 */
package com.aldalia.songli.mall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MainFrameActivity;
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

import java.util.Arrays;

/** Search from the 首页 tab's search icon: the products whose title holds the word. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SearchActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        MainFrameActivityTest.freshProcess();
    }

    @After
    public void tearDown() {
        // Repeated after the test so that whatever this run left in the process is cleared for the
        // next test as well.
        MainFrameActivityTest.freshProcess();
    }

    @Test
    public void searchAWord() throws Exception {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        AppHost.<View>idleUntil(() -> main.findViewById(R.id.common_title_search_icon)).performClick();
        Activity search = AppHost.next();
        assertTrue(search instanceof SearchActivity);
        // the first page of all products shows first
        GridView grid = (GridView) ((PullToRefreshBase<?>) search.findViewById(R.id.right_List)).getRefreshableView();
        // Ten rows is the first page before any word is typed; the word is entered only after this
        // page has loaded, so the later check sees the filtered result rather than the first load.
        assertTrue(AppHost.idleUntil(() -> grid.getAdapter().getCount() == 10));
        ((EditText) search.findViewById(R.id.homeActivity_autoComplete)).setText("礼盒");
        search.findViewById(R.id.search_btn).performClick();
        // The names are compared as an ordered list, so the order in which the backend returns the
        // matches counts as well as which ones match.
        assertTrue(AppHost.idleUntil(() -> ProductListActivityTest.names(search).equals(Arrays.asList("西湖龙井礼盒", "中秋月饼礼盒"))));
    }
}
