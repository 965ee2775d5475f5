package com.aldalia.songli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.personal.EditOrderAddressListActivity;
import com.aldalia.songli.personal.MyPersonalSettingActivityTest;
import com.aldalia.songli.personal.PersonalFragment;
import com.aldalia.songli.personal.SelectAddressActivity;
import com.aldalia.songli.personal.UserMarkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log in from the 我的 header (or after an error 1 reply); a user without a region completes it before the login is kept. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    /** A new process: no page singleton, nobody logged in. */
    public static void freshProcess() {
        PersonalFragment.s_instance = null;
        LoginUserBase.getInstance().clear();
    }

    /** MainFrameActivity's 我的 tab, logged out: its header opens the login screen. */
    public static Activity openLogin() throws Exception {
        Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.bottomMenu).findViewById(3).performClick();
        AppHost.idleUntil(() -> main.<View>findViewById(R.id.personal_for_not_login)).performClick();
        return AppHost.next();
    }

    @Test
    public void firstLoginCompletesTheRegionThenKeepsTheLogin() throws Exception {
        Activity login = openLogin();
        assertTrue(login instanceof LoginActivity);

        // a wrong password is refused with the stand-in's reason
        type(login, "13900139000", "654321");
        assertTrue(toasted("密码错误"));
        type(login, "13900139000", "123456");
        Activity mark = AppHost.next();
        assertTrue(mark instanceof UserMarkActivity);

        // the region: province, city, district from the stand-in's regions
        mark.findViewById(R.id.user_location).performClick();
        Activity select = AppHost.next();
        assertTrue(select instanceof SelectAddressActivity);
        for (String name : new String[]{"广东省", "深圳市", "南山区"}) {
            tapRow((ListView) select.findViewById(R.id.list_area), name);
        }
        assertTrue(select.isFinishing());
        returnResult(mark, select);
        assertEquals("广东省 深圳市 南山区", ((TextView) mark.findViewById(R.id.user_location).findViewById(R.id.item_value)).getText().toString());
        assertFalse(LoginUserBase.getInstance().isLogin());

        mark.findViewById(R.id.titleRightButton).performClick();
        assertTrue(AppHost.idleUntil(mark::isFinishing));
        returnResult(login, mark);
        assertTrue(login.isFinishing());
        JSONObject user = backend.store.userByMobile("13900139000");
        assertEquals(440305, user.getInt("locationId"));
        assertEquals(1, user.getInt("resolved"));
        assertEquals(user.getString("token"), LoginUserBase.getInstance().getToken());
        assertEquals("13900139000", LoginUserBase.getInstance().getUserMobile());
    }

    @Test
    public void anErrorOneReplyOpensTheLoginScreen() throws Exception {
        Activity settings = MyPersonalSettingActivityTest.openSettings();
        // the settings' own load has come back while its token was still known
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(settings.findViewById(R.id.setting_list)).contains("小礼")));
        // the same user logs in on the newer screens, so the older screens' token is no longer known
        assertTrue(AppHost.logIn("13800138000", "123456"));
        MyPersonalSettingActivityTest.tapRow(settings, 7);
        assertTrue(AppHost.next() instanceof EditOrderAddressListActivity);
        assertTrue(AppHost.next() instanceof LoginActivity);
        assertTrue(toasted("您未登录"));
    }

    @Test
    public void emptyNameOrPasswordIsMarked() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.login_input_name);
        EditText password = (EditText) login.findViewById(R.id.login_input_password);
        assertFalse(login.findViewById(R.id.login_comfirm_button).isEnabled());
        name.setText(" ");
        password.setText("123456");
        login.findViewById(R.id.login_comfirm_button).performClick();
        assertEquals(login.getString(R.string.login_user_name_error_hint), name.getError().toString());
        name.setText("13800138000");
        password.setText(" ");
        login.findViewById(R.id.login_comfirm_button).performClick();
        assertEquals(login.getString(R.string.login_user_password_hint), password.getError().toString());
        assertFalse(login.isFinishing());
    }

    private static void type(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_input_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        login.findViewById(R.id.login_comfirm_button).performClick();
    }

    /** True once the latest toast shows the text. */
    public static boolean toasted(String text) throws Exception {
        return AppHost.idleUntil(() -> text.equals(AppHost.toast())) != null;
    }

    /** Waits for the row showing the text and taps it. */
    public static void tapRow(ListView list, String text) throws Exception {
        int position = AppHost.idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getView(i, null, list);
                if (item instanceof TextView && text.equals(((TextView) item).getText().toString())) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands a finished screen's result to the screen that started it, as Android does. */
    public static void returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
