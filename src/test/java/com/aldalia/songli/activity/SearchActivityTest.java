package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.fragment.HomeFragmentTest;
import com.ll.libraryll.TitleBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Search from the home title; the IME search action lists the products whose title holds the word. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SearchActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void searchListsTheProductsWhoseTitleHoldsTheWord() throws Exception {
        Activity main = HomeFragmentTest.openMain();
        main.findViewById(R.id.title_bar).findViewById(R.id.fl_right).performClick();
        Activity search = AppHost.next();
        assertTrue(search instanceof SearchActivity);
        RecyclerView list = AppHost.idleUntil(() -> search.findViewById(R.id.recyclerView));
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() > 0));

        TitleBar titleBar = search.findViewById(R.id.title_bar);
        titleBar.etSearch.setText("手表");
        titleBar.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 2 products and the footer, once its load-more of page 2 has come back
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3 && AppHost.texts(list).contains("加载更多")));
        List<String> shown = AppHost.texts(list);
        assertTrue(shown.contains("商务手表") && shown.contains("儿童手表") && !shown.contains("西湖龙井礼盒"));

        // empty input is ignored: the list stays
        titleBar.etSearch.setText("");
        titleBar.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, AppHost.texts(list));

        // a word no title holds shows the empty view; the next search shows its products again
        titleBar.etSearch.setText("钢琴");
        titleBar.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.idleUntil(() -> search.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        titleBar.etSearch.setText("手表");
        titleBar.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && AppHost.texts(list).contains("商务手表")));
    }
}
