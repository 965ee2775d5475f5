package com.aldalia.songli;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.aldalia.songli.activity.MainActivity;
import com.aldalia.songli.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.StandInServer;

/**
 * The start (see README): Robolectric hosts the app, which runs from its launcher against the
 * stand-in backend; it prints what each screen shows until the home tab lists the catalogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class Start {
    @Test
    public void start() throws Exception {
        StandInServer backend = new StandInServer();
        backend.pointAppHere();
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            while (screen != null && !(screen instanceof MainActivity)) {
                System.out.println(screen.getClass().getSimpleName() + ": " + AppHost.texts(screen.getWindow().getDecorView()));
                // the first-run guide ends when its user taps its start button
                if (screen.findViewById(R.id.btn_start) != null) {
                    screen.findViewById(R.id.btn_start).performClick();
                }
                screen = AppHost.next();
            }
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
            AppHost.idleUntil(() -> list.getChildCount() > 1);
            // the banner header, a row (image and praise count) for each catalog, then the list's footer
            System.out.println("MainActivity, home tab: " + AppHost.texts(list));
        } finally {
            backend.stop();
        }
    }
}
