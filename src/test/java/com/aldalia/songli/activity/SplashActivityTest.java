/*
 * Starts the app from SplashActivity. On first run it leads to the guide, whose start button opens
 * MainActivity. The home list there shows a banner header followed by catalog rows, and each row
 * starts the product list with its catalog's name. A second splash in the same test skips the
 * guide because the first run is remembered. The other test stops the backend to show that a
 * failed load toasts and still moves on.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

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

/** The start from the launcher, through the first-run guide, to the home tab's catalogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SplashActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void firstRunGoesThroughTheGuideToTheHomeCatalogs() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity guide = AppHost.next();
        assertTrue(guide instanceof GuideViewActivity);
        guide.findViewById(R.id.btn_start).performClick();
        final Activity main = AppHost.next();
        assertTrue(main instanceof MainActivity);

        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // the banner header, then one row for each of the stand-in's catalogs, each opening its products
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() >= 4));
        String[] titles = {"送给父母", "送给朋友", "生日礼物"};
        for (int i = 0; i < titles.length; i++) {
            // Index i + 1 skips the header at 0. The name extra is read from the started intent
            // without building the next screen.
            list.getChildAt(i + 1).performClick();
            assertEquals(titles[i], shadowOf(main).getNextStartedActivity().getStringExtra("name"));
        }

        // a later start skips the guide
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The first run earlier in this test is remembered, so this start goes straight to the
        // main screen.
        assertTrue(AppHost.next() instanceof MainActivity);
    }

    @Test
    public void splashReportsAnUnreachableServerAndMovesOn() throws Exception {
        // Stopping the backend before the splash starts makes its load request fail.
        backend.stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.load_result_fail);
        assertTrue(AppHost.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        // After the failure toast, the splash still continues to the guide.
        assertTrue(AppHost.next() instanceof GuideViewActivity);
    }
}
