/*
 * Exercises the settings screen opened from the 我的 tab's avatar. setUp resets the process state,
 * marks external storage as mounted and installs a media-store provider, so the camera's output
 * URI can be queried for a file path. The first test changes the avatar, nickname, gender,
 * birthday and password in that order, then checks the backend user record and the renewed token.
 * The birthday must reach the store before the password change. The second test checks the
 * birthday picker's limit and the validation of the nickname and password forms, with nothing
 * saved.
 */
package com.aldalia.songli.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.LoginUserBase;
import com.aldalia.songli.MainFrameActivity;
import com.aldalia.songli.R;
import com.aldalia.songli.common.LoginActivityTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.frame.SgPhotoListActivityTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** The settings screen from the 我的 tab's avatar: avatar by camera, nickname, gender, birthday, password, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MyPersonalSettingActivityTest {
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // The process state is reset before each test, and each test then logs in again through
        // openSettings.
        LoginActivityTest.freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The installed provider lets the camera's EXTRA_OUTPUT URI be queried for its DATA path
        // below.
        SgPhotoListActivityTest.MediaStoreProvider.install();
    }

    /** Logs in, opens the 我的 tab and taps its avatar. */
    public static Activity openSettings() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // Id 3 is looked up under bottomMenu to reach the tab item.
        main.findViewById(R.id.bottomMenu).findViewById(3).performClick();
        // The avatar view exists only once the tab's fragment is inflated, and it must also be
        // shown before it is tapped.
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.user_img_view) != null && main.findViewById(R.id.user_img_view).isShown()));
        main.findViewById(R.id.user_img_view).performClick();
        Activity settings = AppHost.next();
        assertTrue(settings instanceof MyPersonalSettingActivity);
        return settings;
    }

    static ListView rows(Activity settings) {
        return ((PullToRefreshListView) settings.findViewById(R.id.setting_list)).getRefreshableView();
    }

    public static void tapRow(Activity settings, int position) {
        ListView list = rows(settings);
        // The row view is built from the adapter rather than taken from the laid-out children, so
        // any row can be tapped; position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static boolean shows(Activity settings, String... labelAndValue) throws Exception {
        // The texts are polled until the label and value appear next to each other as
        // List.toString joins them; for example, shows(settings, "性别", "女") looks for "性别, 女".
        return AppHost.idleUntil(() -> {
            String texts = AppHost.texts(rows(settings)).toString();
            return texts.contains(String.join(", ", labelAndValue)) ? texts : null;
        }) != null;
    }

    @Test
    public void changeAvatarNicknameGenderBirthdayPasswordThenLogOut() throws Exception {
        Activity settings = openSettings();
        assertTrue(shows(settings, "昵称", "小礼", "性别", "男", "生日", "1990-01-01"));

        // avatar: the sheet's camera, the camera app's photo, the crop app's square, then the upload
        tapRow(settings, 1);
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The DATA column of the capture URI gives a file path, and a few bytes are written there
        // as the captured photo.
        try (Cursor shot = settings.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            shot.moveToFirst();
            Files.write(new File(shot.getString(0)).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // A successful capture result makes the screen start a crop request.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 7, 8, 9};
        // The crop's output URI is a file URI; its path gets the cropped bytes, and the upload
        // must hold these bytes and not the camera's.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
        JSONObject user = backend.store.userByMobile("13800138000");
        // The poll lasts until userPic takes the upload prefix; that path then keys the stored
        // upload.
        String saved = AppHost.idleUntil(() -> user.getString("userPic").startsWith("/upload/client/") ? user.getString("userPic") : null);
        assertNotNull(saved);
        assertArrayEquals(cropped, backend.store.uploads.get(saved));

        // nickname
        tapRow(settings, 3);
        Activity nickname = AppHost.next();
        assertEquals("小礼", ((EditText) nickname.findViewById(R.id.nick_input_name)).getText().toString());
        ((EditText) nickname.findViewById(R.id.nick_input_name)).setText("礼哥");
        nickname.findViewById(R.id.common_title_tight_textView).performClick();
        assertTrue(AppHost.idleUntil(nickname::isFinishing));
        // The finished nickname screen's result is handed back to settings before its row is
        // checked.
        LoginActivityTest.returnResult(settings, nickname);
        assertTrue(shows(settings, "昵称", "礼哥"));

        // gender
        tapRow(settings, 4);
        Activity gender = AppHost.next();
        ListView genders = (ListView) gender.findViewById(R.id.personel_select_list);
        // Position 2 of the gender list gives 女, which the store keeps as gender 2.
        genders.performItemClick(genders.getAdapter().getView(2, null, genders), 2, 2);
        gender.findViewById(R.id.common_title_tight_textView).performClick();
        assertTrue(AppHost.idleUntil(gender::isFinishing));
        LoginActivityTest.returnResult(settings, gender);
        assertTrue(shows(settings, "性别", "女"));

        // birthday
        tapRow(settings, 5);
        // The birthday row opens a date picker dialog instead of a new screen.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1995, Calendar.MAY, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shows(settings, "生日", "1995-05-03"));
        assertTrue(AppHost.idleUntil(() -> "1995-05-03".equals(user.getString("birthday")))); // before the password change renews the token

        // password: the new token is kept
        tapRow(settings, 8);
        Activity password = AppHost.next();
        ((EditText) password.findViewById(R.id.old_pass_name)).setText("123456");
        ((EditText) password.findViewById(R.id.new_pass_name)).setText("654321");
        ((EditText) password.findViewById(R.id.new_pass2_name)).setText("654321");
        // The old password, the new password and its matching confirmation are all required, as
        // the second test checks.
        password.findViewById(R.id.comfirm_btn).performClick();
        assertTrue(AppHost.idleUntil(password::isFinishing));

        // The user record holds every change, and the client keeps the token the store holds after
        // the password change.
        assertEquals("礼哥", user.getString("nickname"));
        assertEquals(2, user.getInt("gender"));
        assertEquals("1995-05-03", user.getString("birthday"));
        assertEquals("654321", user.getString("password"));
        assertEquals(user.getString("token"), LoginUserBase.getInstance().getToken());

        settings.findViewById(R.id.exit_btn).performClick();
        // Exit finishes the screen and clears both the login instance and the saved login.
        assertTrue(settings.isFinishing());
        assertFalse(LoginUserBase.getInstance().isLogin());
        assertFalse(LoginUserBase.hasLogin());
    }

    @Test
    public void inputChecksOfTheSettingScreens() throws Exception {
        Activity settings = openSettings();
        assertTrue(shows(settings, "生日", "1990-01-01"));
        // the birthday picker stops at today
        tapRow(settings, 5);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's maxDate must be within one minute of the current time.
        assertTrue(Math.abs(date.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);

        tapRow(settings, 3);
        Activity nickname = AppHost.next();
        ((EditText) nickname.findViewById(R.id.nick_input_name)).setText("");
        nickname.findViewById(R.id.common_title_tight_textView).performClick();
        // An empty nickname is refused with a toast.
        assertTrue(LoginActivityTest.toasted("昵称不能为空。"));

        tapRow(settings, 8);
        Activity password = AppHost.next();
        // Each row holds old, new and confirm passwords and the expected toast; each case leaves
        // one field empty or has a confirmation one digit off.
        String[][] checks = {{"", "654321", "654321", "请输入旧密码"}, {"123456", "", "654321", "请输入新密码"},
                {"123456", "654321", "", "请输入确认密码"}, {"123456", "654321", "654322", "两次密码输入不一致."}};
        for (String[] check : checks) {
            ((EditText) password.findViewById(R.id.old_pass_name)).setText(check[0]);
            ((EditText) password.findViewById(R.id.new_pass_name)).setText(check[1]);
            ((EditText) password.findViewById(R.id.new_pass2_name)).setText(check[2]);
            password.findViewById(R.id.comfirm_btn).performClick();
            assertTrue(LoginActivityTest.toasted(check[3]));
        }
        // No failed check closes a form, and the stored password stays unchanged.
        assertFalse(nickname.isFinishing() || password.isFinishing());
        assertEquals("123456", backend.store.userByMobile("13800138000").getString("password"));
    }
}
