/*
 * Tests the profile screen opened from the my tab's avatar: each field is edited and then checked
 * both on screen and in the backend's user record. open builds each sub-screen by hand from the
 * intent the app starts. save finishes the sub-screen and then pauses and resumes the profile so
 * it reloads, and shows waits for the reloaded text. The avatar goes through gallery-pick and crop
 * results delivered with receiveResult, and the birthday uses a popup of number pickers. The last
 * test checks the nickname and password screens' toasts and that nothing was saved.
 */
package com.aldalia.songli.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The profile from the "my" tab's avatar: avatar upload, nickname, sex, birthday, password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class UserInfoActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /** Taps the view and builds the screen the app starts, keeping its controller to resume the caller. */
    private static ActivityController<? extends Activity> open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // Intents without a component are skipped, since only an explicit target can be built into
        // an activity; polling continues until one appears.
        Intent intent = AppHost.idleUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return started;
        });
        // Robolectric does not launch started activities itself, so the class named in the intent
        // is built with that intent and taken through setup.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Returns only once the new screen's title bar is in place.
        assertTrue(AppHost.idleUntil(() -> screen.get().findViewById(R.id.title_bar) != null));
        return screen;
    }

    /** The text the view with that id shows once it shows that text (the profile reloads on resume). */
    private static String shows(Activity activity, int id, String text) throws Exception {
        return AppHost.idleUntil(() -> {
            View view = activity.findViewById(id);
            // Gives null until the view shows the text, so idleUntil keeps polling. The view is
            // looked up again on each poll because a reload can replace it.
            return view != null && ((TextView) view).getText().toString().equals(text) ? text : null;
        });
    }

    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Children are searched depth-first in order, and the first match wins. A view that is not
        // a group ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Saves a sub-screen by its title bar's right text or its button, then resumes the profile. */
    private static void save(ActivityController<? extends Activity> screen, int id, ActivityController<? extends Activity> info)
            throws Exception {
        screen.get().findViewById(id).performClick();
        // The sub-screen finishes only once its save request has been answered.
        assertTrue(AppHost.idleUntil(screen.get()::isFinishing));
        // Pausing and resuming the profile triggers its reload, which is how the saved change
        // reaches the screen.
        info.pause().resume();
    }

    @Test
    public void profileChangesShowOnTheScreenAndInTheStandIn() throws Exception {
        // External storage is mounted and the camera and storage permissions are granted up front
        // for the avatar's pick and crop.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppHost.logIn("13800138000", "123456"));
        // user is the store's own record, so later reads see the server's updates without another
        // lookup.
        JSONObject user = backend.store.users.get(0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_tab_four).performClick();
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.img_head) != null));
        ActivityController<? extends Activity> info = open(main, R.id.img_head);
        Activity screen = info.get();
        assertEquals("小礼", shows(screen, R.id.tv_nick_name, "小礼"));
        assertEquals("13800138000", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("男性", ((TextView) screen.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("1990-01-01", ((TextView) screen.findViewById(R.id.tv_birthday)).getText().toString());
        assertEquals("广东省 广州市 天河区", ((TextView) screen.findViewById(R.id.tv_region)).getText().toString());

        // avatar from the gallery, cropped by the system's crop screen into the file it names, then uploaded
        screen.findViewById(R.id.layout_head).performClick();
        // The gallery choice is found by its text in the dialog's view tree.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result carries a media content URI, and the app answers by starting the system
        // crop action.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        // Acting as the crop screen, the test writes these bytes to the file the crop intent names
        // in EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
            out.write(photo);
        }
        // The crop result carries no data, so the app reads the file and uploads it. The new
        // userPic path then maps to exactly these bytes in the store's uploads.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(AppHost.idleUntil(() -> user.getString("userPic").startsWith("/upload/client/")));
        assertArrayEquals(photo, backend.store.uploads.get(user.getString("userPic")));
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The app's cached head path follows the new userPic.
        assertTrue(AppHost.idleUntil(() -> user.getString("userPic").equals(app.getUserHead())));

        ActivityController<? extends Activity> nickname = open(screen, R.id.layout_nick_name);
        AppHost.type(nickname.get(), R.id.et_name, "礼物达人");
        save(nickname, R.id.fl_right, info);
        assertEquals("礼物达人", shows(screen, R.id.tv_nick_name, "礼物达人"));
        assertEquals("礼物达人", user.getString("nickname"));

        ActivityController<? extends Activity> sex = open(screen, R.id.layout_sex);
        // The second option is stored as gender 2 and shown as 女性.
        sex.get().findViewById(R.id.layout_sex_2).performClick();
        save(sex, R.id.fl_right, info);
        assertEquals("女性", shows(screen, R.id.tv_sex, "女性"));
        assertEquals(2, user.getInt("gender"));

        screen.findViewById(R.id.layout_birthday).performClick();
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) wheel.findViewById(R.id.np_year)).setValue(1995);
        ((NumberPicker) wheel.findViewById(R.id.np_month)).setValue(6);
        ((NumberPicker) wheel.findViewById(R.id.np_day)).setValue(15);
        // The pickers are set directly. Saving pads month and day to two digits, so 1995, 6 and 15
        // become 1995-06-15.
        wheel.findViewById(R.id.tv_save).performClick();
        assertTrue(AppHost.idleUntil(() -> "1995-06-15".equals(user.getString("birthday"))));
        assertEquals("1995-06-15", ((TextView) screen.findViewById(R.id.tv_birthday)).getText().toString());

        ActivityController<? extends Activity> password = open(screen, R.id.layout_password);
        AppHost.type(password.get(), R.id.et_old, "123456");
        AppHost.type(password.get(), R.id.et_new, "654321");
        AppHost.type(password.get(), R.id.et_new_config, "654321");
        // The current nickname view is kept so its replacement can be detected later.
        View shown = screen.findViewById(R.id.tv_nick_name);
        save(password, R.id.btn_finish, info);
        assertEquals("654321", user.getString("password"));
        // The password change issues a new token, and the app now holds it.
        assertEquals(user.getString("token"), app.getToken());
        // the profile's reload with the new token has come in: its reply rebuilds the screen
        assertTrue(AppHost.idleUntil(() -> screen.findViewById(R.id.tv_nick_name) != shown));
        assertEquals("礼物达人", shows(screen, R.id.tv_nick_name, "礼物达人"));
    }

    @Test
    public void nicknameAndPasswordScreensCheckTheirInput() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
        Activity nickname = Robolectric.buildActivity(SetNickNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetNickNameActivity.class).putExtra("name", "小礼")).setup().get();
        AppHost.type(nickname, R.id.et_name, "小 礼!");
        // A nickname with a space and an exclamation mark is rejected.
        AppHost.tapFor(nickname, R.id.fl_right, "昵称不合法");

        Activity password = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // The cases run in order on one screen, each fixing the previous fault. The last case has
        // matching new passwords but a wrong old one, which the server rejects.
        String[][] cases = {{"", "", "", "请输入旧密码"}, {"123456", "", "", "请输入新密码"}, {"123456", "65432", "", "密码太短，请重新输入"},
                {"123456", "654321", "", "请再次输入新密码"}, {"123456", "654321", "654322", "密码输入不一致，请重新输入"},
                {"111111", "654321", "654321", "原密码错误"}};
        for (String[] c : cases) {
            AppHost.type(password, R.id.et_old, c[0]);
            AppHost.type(password, R.id.et_new, c[1]);
            AppHost.type(password, R.id.et_new_config, c[2]);
            AppHost.tapFor(password, R.id.btn_finish, c[3]);
        }
        // The record keeps its original nickname and password, so no rejected input was saved.
        assertEquals("小礼", backend.store.users.get(0).getString("nickname"));
        assertEquals("123456", backend.store.users.get(0).getString("password"));
    }
}
