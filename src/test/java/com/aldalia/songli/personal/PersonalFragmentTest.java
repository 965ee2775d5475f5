/*
 * Starts the main frame with a fresh process and switches to the 我的 tab, where a logged-out header
 * must offer login and hide the user block. It then logs in through the login screen and expects
 * the header to show the user's nickname and phone. Order matters: the tab's first request must be
 * fully handled before the login, and the frame is paused and resumed before the logged-in header
 * is expected.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivity;
import com.aldalia.songli.common.LoginActivityTest;
import com.ralvovia.sgframelibrary.net.SgHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The 我的 tab's header invites to log in, then shows the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // Runs before the main frame is built, so the tab starts from the process state this
        // helper sets up.
        LoginActivityTest.freshProcess();
    }

    @Test
    public void headerInvitesToLogInThenShowsTheUser() throws Exception {
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        Activity main = controller.get();
        // The tab is looked up by view id 3 inside the bottom menu, not by its child position.
        main.findViewById(R.id.bottomMenu).findViewById(3).performClick();
        // findViewById gives null until the tab's layout is in place, so the view itself is
        // awaited.
        View invite = AppHost.idleUntil(() -> main.<View>findViewById(R.id.personal_for_not_login));
        // isShown needs the view and every ancestor visible, so this waits until the tab is really
        // in front.
        assertTrue(AppHost.idleUntil(invite::isShown));
        assertEquals("[登录/注册]", AppHost.texts(invite).toString());
        // The logged-in block is still in the layout, only hidden.
        assertFalse(main.findViewById(R.id.personal_for_login_info).isShown());
        // the tab's first reply (未登录) leaves the header as it is: wait until it has been handled,
        // so that it cannot come in after the reload below
        assertTrue(AppHost.idleUntil(() -> SgHttpClient.getClient().dispatcher().runningCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle()));

        invite.performClick();
        // The login screen must be the next activity started.
        Activity login = AppHost.next();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.login_input_name)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_input_password)).setText("123456");
        login.findViewById(R.id.login_comfirm_button).performClick();
        // The login screen finishes itself after a successful login, which is the sign to go back
        // to the tab.
        assertTrue(AppHost.idleUntil(login::isFinishing));

        // back on the tab, the header shows the stand-in's nickname and the login's phone
        controller.pause().resume();
        // The logged-in block appears only after the resumed tab has handled its new reply, so it
        // is awaited.
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.personal_for_login_info).isShown()));
        assertEquals("小礼", ((TextView) main.findViewById(R.id.text_user_name)).getText().toString());
        assertEquals("13800138000", ((TextView) main.findViewById(R.id.text_user_mobile)).getText().toString());
        // The same invite view found earlier is now hidden.
        assertFalse(invite.isShown());
    }
}
