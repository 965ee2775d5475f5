/*
 * Drives ArticleActivity with a catalog id and a title as extras, waits for the backend's reply to
 * fill its pull-to-refresh list, then taps the second article and checks that the web view screen
 * it starts gets that article's url and title.
 */
package com.aldalia.songli.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MyWebViewActivity;
import com.aldalia.songli.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A catalog's articles, one opened in the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ArticleActivityTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own backend rule.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void listsTheCatalogsArticlesAndOpensOne() throws Exception {
        // ArticleActivity reads catalogId to pick which catalog's articles to load, and shows
        // title in its title bar.
        Activity articles = Robolectric.buildActivity(ArticleActivity.class,
                new Intent().putExtra("catalogId", 1).putExtra("title", "送礼指南")).setup().get();
        assertEquals("送礼指南", ((TextView) articles.findViewById(R.id.titleText)).getText().toString());
        // getRefreshableView returns the inner ListView, whose children are the drawn rows.
        ListView rows = ((PullToRefreshListView) articles.findViewById(R.id.article_list)).getRefreshableView();
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == 3)); // the pull header and the catalog's two articles
        assertTrue(AppHost.texts(rows.getChildAt(1)).containsAll(Arrays.asList("送礼的学问", "什么场合送什么礼", "2026-12-01")));
        assertTrue(AppHost.texts(rows.getChildAt(2)).contains("节日礼物清单"));

        // Position 2 counts the pull header, so this is the second article; the id argument is
        // passed the same value.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Activity web = AppHost.next();
        assertTrue(web instanceof MyWebViewActivity);
        // The url is the library's rootUrl plus the article page with the tapped article's id,
        // here 2.
        assertEquals(SgServiceConfig.rootUrl + "/SgApp/client/User/article.php?id=2", web.getIntent().getStringExtra("url"));
        assertEquals("节日礼物清单", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
    }
}
