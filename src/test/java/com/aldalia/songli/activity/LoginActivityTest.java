/*
 * Tests login, logout and the first-login region step through the main screen's "my" tab and the
 * login screen. Login state is checked both on the tab's phone label after the tab resumes and on
 * the token that MyApp holds. pick answers the region popup one level at a time, like the address
 * tests do. A user marked unresolved is sent to choose a region once, and the last test walks the
 * login checks through to the server's refusals.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.common.MyApp;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Logging in and out from the "my" tab; completing the region after a first login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LoginActivityTest {
    /**
     * A fresh Backend for each test, holding the users whose tokens and locations are checked.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void avatarLogsInAndLogOutShowsTheTabLoggedOut() throws Exception {
        // The controller is kept so the main screen can be paused and resumed, and it refreshes
        // its login state on resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rl_tab_four).performClick();
        assertTrue(AppHost.idleUntil(() -> main.get().findViewById(R.id.img_head) != null));
        TextView phone = (TextView) main.get().findViewById(R.id.tv_user_phone);
        // Logged out, the tab hides the phone label.
        assertFalse(phone.isShown());

        main.get().findViewById(R.id.img_head).performClick();
        Activity login = AppHost.next();
        assertTrue(login instanceof LoginActivity);
        AppHost.type(login, R.id.et_userName, "13800138000");
        AppHost.type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppHost.idleUntil(login::isFinishing));
        // Without this pause and resume the tab would still show the logged-out state.
        main.pause().resume();
        assertTrue(phone.isShown());
        assertEquals("13800138000", phone.getText().toString());
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The token MyApp keeps after login is the one the store holds for this user.
        assertEquals(backend.store.userByMobile("13800138000").getString("token"), app.getToken());

        main.get().findViewById(R.id.img_head).performClick();
        Activity info = AppHost.next();
        assertTrue(info instanceof UserInfoActivity);
        assertTrue(AppHost.idleUntil(() -> info.findViewById(R.id.btn_logout) != null));
        info.findViewById(R.id.btn_logout).performClick();
        // Logging out closes the profile at once, without any idling.
        assertTrue(info.isFinishing());
        main.pause().resume();
        assertFalse(phone.isShown());
        // Logout leaves an empty token, not null.
        assertEquals("", app.getToken());
    }

    /** Taps the region with that name in the right-hand popup as soon as it lists it. */
    private static void pick(String name) throws Exception {
        // The view is cast only once its texts contain the name, so the lookup waits for each
        // level to load.
        ListView list = AppHost.idleUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View view = popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(R.id.listView);
            return view != null && AppHost.texts(view).contains(name) ? (ListView) view : null;
        });
        int position = AppHost.texts(list).indexOf(name);
        // The laid-out child at that index is passed as the row view, which assumes the list is
        // not scrolled.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void unresolvedUserCompletesTheRegionOnceAfterLogin() throws Exception {
        // This user is unresolved, so logging in opens the region chooser next.
        assertTrue(AppHost.logIn("13900139000", "123456"));
        Activity choose = AppHost.next();
        assertTrue(choose instanceof ChooseRegionActivity);
        choose.findViewById(R.id.layout_choose_region).performClick();
        pick("广东省");
        pick("广州市");
        pick("天河区");
        TextView region = (TextView) choose.findViewById(R.id.tv_choose_region);
        assertTrue(AppHost.idleUntil(() -> region.getText().toString().equals("广东省 广州市 天河区")));
        // The title bar's right button saves the region and closes the chooser.
        choose.findViewById(R.id.fl_right).performClick();
        assertTrue(AppHost.idleUntil(choose::isFinishing));
        JSONObject user = backend.store.userByMobile("13900139000");
        // Saving stores the chosen district as locationId 440106 and marks the user resolved.
        assertEquals(440106, user.getInt("locationId"));
        assertEquals(1, user.getInt("resolved"));

        // the next login goes straight on
        assertTrue(AppHost.logIn("13900139000", "123456"));
        // Once resolved, logging in starts no further screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginChecksPhoneAndPasswordAndShowsTheServersRefusal() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds the phone, the password and the expected toast: two local format checks,
        // then wrong password and unknown user from the server.
        String[][] cases = {{"1380013800", "123456", "请输入正确的手机号"}, {"13800138000", "", "请输入密码"},
                {"13800138000", "654321", "密码错误"}, {"13700137000", "123456", "用户不存在"}};
        for (String[] c : cases) {
            AppHost.type(login, R.id.et_userName, c[0]);
            AppHost.type(login, R.id.et_password, c[1]);
            login.findViewById(R.id.btn_login).performClick();
            // The expected text is also the assertion message, so a failure names its case.
            assertTrue(c[2], AppHost.idleUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast())));
        }
        // No case logs in: the screen stays open and the token stays empty.
        assertFalse(login.isFinishing());
        assertEquals("", ((MyApp) RuntimeEnvironment.getApplication()).getToken());
    }
}
