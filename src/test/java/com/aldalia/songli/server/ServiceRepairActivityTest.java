/*
 * Exercises the repair request flow under Robolectric with the backend rule. The first test opens
 * the form from the request list's title text, takes a photo through a simulated camera, fills the
 * four fields and submits; after a pause and resume of the list it checks the new row and its
 * details screen, then asks the backend store directly for the request and its saved image path.
 * The second test submits again and again to see the photo check first and then one field check
 * after another. The two static helpers set up the storage card and media store, then play the
 * camera app; takePhoto needs the store that deviceWithCamera installs, since it resolves the
 * camera's output uri through the content resolver.
 */
package com.aldalia.songli.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.R;
import com.aldalia.songli.personal.MyOrderListActivityTest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvovia.sgframelibrary.frame.SgPhotoListActivityTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** A repair request with a photo from the camera and its four fields; the list of requests and one's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ServiceRepairActivityTest {
    /**
     * The backend whose store the first test queries after submitting, for the user's token, the
     * held request and the uploads.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so that takePhoto can resolve the camera's output uri through the
        // installed media store.
        deviceWithCamera();
    }

    @Test
    public void sendsARequestThatListsAndShows() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        ActivityController<ServiceRepairListActivity> listing = Robolectric.buildActivity(ServiceRepairListActivity.class).setup();
        Activity list = listing.get();
        // The list's title text opens the request form as the next started activity.
        list.findViewById(R.id.common_title_tight_textView).performClick();
        Activity repair = AppHost.next();
        // Only one photo is taken, so the store's uploads hold a single key, which the held
        // request's image1 is later compared with.
        takePhoto(repair, R.id.img2);
        AppHost.type(repair, R.id.name_input, "张三");
        AppHost.type(repair, R.id.mobile_input, "13800138000");
        AppHost.type(repair, R.id.adreess_input, "天河路1号");
        AppHost.type(repair, R.id.input_content, "杯子漏水");
        repair.findViewById(R.id.submit_button).performClick();
        // Submission completes asynchronously, so the test idles until the form finishes before
        // looking for the success toast.
        assertTrue(AppHost.idleUntil(repair::isFinishing));
        assertTrue(AppHost.idleUntil(() -> "成功.".equals(AppHost.toast())));

        // back on the list, which reloads: the request, still to be assigned
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.repair_list)).getRefreshableView();
        // Pausing and resuming the list controller makes it load again, and the rows are read only
        // after idling.
        listing.pause().resume();
        // The list has two children with the request at index 1, so the text check and the click
        // below both use index 1.
        assertTrue(AppHost.idleUntil(() -> rows.getChildCount() == 2));
        assertTrue(AppHost.texts(rows.getChildAt(1)).contains("状态:待受理"));
        // Clicks the row with position 1 and id 1, matching the child index used above.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity details = AppHost.next();
        TextView contacts = (TextView) details.findViewById(R.id.name_input);
        assertTrue(AppHost.idleUntil(() -> "张三".equals(contacts.getText().toString())));
        // The details screen shows the four typed values plus two status texts for a request not
        // yet assigned.
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).containsAll(Arrays.asList(
                "13800138000", "天河路1号", "杯子漏水", "待受理", "正在指派")));

        // the stand-in holds the request with the photo's saved path
        Map<String, String> p = new HashMap<>();
        // Builds the same parameters the app sends: the logged-in user's token and the act value,
        // here "22".
        p.put("token", backend.store.users.get(0).getString("token"));
        p.put("act", "22");
        // The first node of the answer's data is the request just sent, the only one this store
        // holds.
        JSONObject held = backend.store.answer("JsonServicePage", p).getJSONObject("data").getJSONArray("nodes").getJSONObject(0);
        // The request's image1 must be the path under which the store kept the uploaded photo.
        assertEquals(backend.store.uploads.keySet().iterator().next(), held.getString("image1"));
    }

    @Test
    public void requestChecksAPhotoAndFourFields() throws Exception {
        assertTrue(AppHost.logInOld("13800138000", "123456"));
        Activity repair = Robolectric.buildActivity(ServiceRepairActivity.class).setup().get();
        repair.findViewById(R.id.submit_button).performClick();
        // With no photo and no fields, the photo check fires first, before any field check.
        assertTrue(AppHost.idleUntil(() -> "请上传一张图片吧.".equals(AppHost.toast())));
        takePhoto(repair, R.id.img1);
        // Each row fills one more field than the row before; columns 0 to 3 are the inputs and
        // column 4 the toast expected. For example, the second row fills only the contact, so the
        // phone check fails.
        String[][] checks = {{"", "", "", "", "请输入联系人."}, {"张三", "", "", "", "请输入联系电话."},
                {"张三", "13800138000", "", "", "请输入联系地址."}, {"张三", "13800138000", "天河路1号", "", "请输入故障描述."}};
        for (String[] check : checks) {
            AppHost.type(repair, R.id.name_input, check[0]);
            AppHost.type(repair, R.id.mobile_input, check[1]);
            AppHost.type(repair, R.id.adreess_input, check[2]);
            AppHost.type(repair, R.id.input_content, check[3]);
            repair.findViewById(R.id.submit_button).performClick();
            // Passing the expected toast as the message names the step that failed.
            assertTrue(check[4], AppHost.idleUntil(() -> check[4].equals(AppHost.toast())));
        }
    }

    /** The device: a storage card, and the system's media store that the camera request passes through. */
    public static void deviceWithCamera() {
        // Marks external storage as mounted so code that stores the photo sees a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the media store provider under the media authority for the running app.
        SgPhotoListActivityTest.MediaStoreProvider.install();
    }

    /** Taps the photo slot, chooses the camera, and plays the camera app: it writes the photo where asked and returns OK. */
    public static void takePhoto(Activity repair, int slot) throws Exception {
        repair.findViewById(slot).performClick();
        // The sheet's item ids follow its items: 101 is the first, 拍照, and 102 the second.
        ShadowDialog.getLatestDialog().findViewById(101).performClick(); // 拍照
        Intent camera = shadowOf(repair).getNextStartedActivityForResult().intent;
        // Intents started for a result before the camera are skipped until the image capture one
        // is found.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) { // skip the screens started before
            camera = shadowOf(repair).getNextStartedActivityForResult().intent;
        }
        File photo;
        // The camera intent's EXTRA_OUTPUT uri is queried for its DATA column; the provider
        // answers with the file path kept for that id.
        try (Cursor shot = repair.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The provider returns one row for an id it inserted, so the first row holds the path.
            shot.moveToFirst();
            photo = new File(shot.getString(0));
        }
        // Writes a fixed Base64-encoded image to the path, so the file exists with content as a
        // real camera would leave it.
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM405GGFTEMLQkARs1ugTnuEAgAAAAASUVORK5CYII="));
        // Returns OK with an empty intent, since the photo is already at the output path the app
        // asked for.
        shadowOf(repair).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Idles until the slot's image view has a controller, which shows the app has loaded the
        // taken photo.
        assertTrue(AppHost.idleUntil(() -> ((SimpleDraweeView) repair.findViewById(slot)).getController() != null));
    }

}
