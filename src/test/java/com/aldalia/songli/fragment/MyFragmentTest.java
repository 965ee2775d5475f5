/*
 * Robolectric tests that open MainActivity on its fourth tab, backed by the in-memory store of the
 * AppHost.Backend rule. One test checks that the service row opens ServiceActivity with its title.
 * The other logs in, sets the store's token for the first user to a value that no longer matches,
 * then opens the profile and expects LoginActivity, an empty app token and a header without the
 * phone. myTab is shared by both tests and returns the controller so a test can drive later
 * lifecycle steps.
 */
package com.aldalia.songli.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.activity.LoginActivity;
import com.aldalia.songli.activity.MainActivity;
import com.aldalia.songli.activity.ServiceActivity;
import com.aldalia.songli.activity.UserInfoActivity;
import com.aldalia.songli.common.MyApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Customer service and an expired session, from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyFragmentTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * Returns the controller rather than the activity so a caller can pause and resume it.
     */
    private static ActivityController<MainActivity> myTab() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rl_tab_four).performClick();
        // The tab's views appear only after the looper runs, so this waits until the service row
        // can be found.
        assertTrue(AppHost.idleUntil(() -> main.get().findViewById(R.id.layout_service) != null));
        return main;
    }

    @Test
    public void serviceOpensTheCustomerServicePage() throws Exception {
        myTab().get().findViewById(R.id.layout_service).performClick();
        Activity service = AppHost.next();
        assertTrue(service instanceof ServiceActivity);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(service.findViewById(R.id.title_bar)).contains("联系客服")));
    }

    @Test
    public void anExpiredTokenClearsTheSessionAndOpensLogin() throws Exception {
        // Logs in before the activity is built, so the tab opens showing the user's phone.
        assertTrue(AppHost.logIn("13800138000", "123456"));
        ActivityController<MainActivity> main = myTab();
        assertTrue(main.get().findViewById(R.id.tv_user_phone).isShown());
        // the server ends the session
        backend.store.users.get(0).put("token", "expired");
        // Two screens start in order: the profile screen first, then the login screen it leads to
        // once the stale token is used, so AppHost.next is read twice.
        main.get().findViewById(R.id.img_head).performClick();
        Activity info = AppHost.next();
        assertTrue(info instanceof UserInfoActivity);
        Activity login = AppHost.next();
        assertTrue(login instanceof LoginActivity);
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The app-level token is now empty, which is what the tab reads its session from.
        assertEquals("", ((MyApp) RuntimeEnvironment.getApplication()).getToken());
        // Pausing and resuming makes the tab lay out its header again from the cleared session, so
        // the phone line is hidden afterwards.
        main.pause().resume();
        assertFalse(main.get().findViewById(R.id.tv_user_phone).isShown());
    }
}
