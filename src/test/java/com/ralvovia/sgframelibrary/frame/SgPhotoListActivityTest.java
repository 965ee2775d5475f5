/*
 * Tests the photo picker against a media store provider kept in the test. MediaStoreProvider holds
 * image paths in insertion order with ids 1 to n, answers queries newest first, and serves the
 * scan call used by the camera path of the repair test. setUp mounts storage, installs the
 * provider and inserts two small files from DCIM/Camera, recording their paths in the same order.
 * The first test opens the picker from the settings screen's album item, picks one photo and
 * follows it to the crop request; the second opens it directly with a limit of one and checks
 * picking, unpicking and the limit toast. Because the cells are newest first, the cell at index 1
 * is the first path inserted.
 */
package com.ralvovia.sgframelibrary.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.aldalia.songli.AppHost;
import com.aldalia.songli.common.LoginActivityTest;
import com.aldalia.songli.personal.MyPersonalSettingActivityTest;
import com.ralvovia.sgframelibrary.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo picker, opened by the settings screen's album item, lists the device's photos and returns the picked one under "photos". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SgPhotoListActivityTest {
    /**
     * The backend the settings screen uses when the first test opens it.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();
    /**
     * Paths in insertion order, so index 0 is a.jpg, the oldest photo, which shows in the second
     * cell.
     */
    private final List<String> photos = new ArrayList<>();

    /** The host's media store, as the device's media provider keeps it: image rows by id and the files it is asked to scan. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A path's id is its index plus one, and insert only appends, so ids never change.
         */
        private final List<String> paths = new ArrayList<>();

        /** Registers the store for the running app. */
        public static MediaStoreProvider install() {
            // Registering under the media authority routes the app's resolver calls on media uris
            // to this provider.
            return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns follow the projection; any requested column other than DATA and _ID is null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Ids are walked from highest to lowest so rows come newest first: with two paths, id
            // 2 (b.jpg) then id 1 (a.jpg).
            for (int id = paths.size(); id >= 1; id--) {
                // A uri ending in "media" is a whole-table query and matches every row; any other
                // uri matches only its own id, so .../media/2 returns only b.jpg.
                if (uri.getLastPathSegment().equals("media") || ContentUris.parseId(uri) == id) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? paths.get(id - 1)
                                : projection[i].equals(MediaStore.Images.Media._ID) ? (Object) id : null;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The new id is the list size after adding, so the first insert gets id 1.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) {
                // indexOf gives -1 for an unknown path, so id is 0 and the path is inserted; a
                // known path gets its existing uri, so scanning it twice adds no second row.
                int id = paths.indexOf(arg) + 1;
                out.putParcelable(Intent.EXTRA_STREAM, id > 0 ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                        : insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(arg)));
            }
            // Any other method gets an empty bundle.
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG, whatever it points to.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        /**
         * Builds the single DATA value used both by setUp's inserts and by the scan call.
         */
        static ContentValues values(String path) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return values;
        }
    }

    @Before
    public void setUp() throws Exception {
        LoginActivityTest.freshProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        // two photos taken earlier on the device
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = new File(camera, name);
            // The files only need to exist with some bytes in them for the picker to list them.
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});
            // Inserted through the app's resolver, so the provider assigns ids 1 and 2 in this
            // order.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.values(photo.getPath()));
            photos.add(photo.getPath());
        }
    }

    /** The grid's photo cells as shown, newest first (the camera tile and the spacer left out). */
    private static List<View> photoCells(Activity picker) throws Exception {
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        return AppHost.idleUntil(() -> {
            List<View> cells = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Only cells holding a checked mark count, which leaves out the camera tile and
                // the spacer.
                if (grid.getChildAt(i).findViewById(R.id.checked) != null) {
                    cells.add(grid.getChildAt(i));
                }
            }
            // Null is returned while no cell is laid out, so the wait keeps going until the grid
            // shows photos.
            return cells.isEmpty() ? null : cells;
        });
    }

    private static void tap(Activity picker, View cell) {
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        // The adapter position is looked up from the view, since a child's index in the grid need
        // not equal its position.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    @Test
    public void albumPhotoIsPickedAndReturnedToTheSettings() throws Exception {
        Activity settings = MyPersonalSettingActivityTest.openSettings();
        MyPersonalSettingActivityTest.tapRow(settings, 1);
        // 102 is the sheet's second item, the album.
        ShadowDialog.getLatestDialog().findViewById(102).performClick();
        Activity picker = AppHost.next();
        assertTrue(picker instanceof SgPhotoListActivity);

        List<View> cells = photoCells(picker);
        assertEquals(2, cells.size());
        Button confirm = (Button) picker.findViewById(R.id.confirm);
        // The button reads picked count over the limit, so nothing picked with a limit of one
        // gives 0/1.
        assertEquals("确定(0/1)", confirm.getText().toString());
        // The second cell is the older photo, so the result below holds photos.get(0).
        tap(picker, cells.get(1));
        assertTrue(cells.get(1).findViewById(R.id.checked).isShown());
        assertEquals("确定(1/1)", confirm.getText().toString());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(photos.get(0)), shadowOf(picker).getResultIntent().getStringArrayListExtra("photos"));

        // the settings screen hands the picked photo to the crop app
        LoginActivityTest.returnResult(settings, picker);
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop data is a file uri built from the picked path.
        assertEquals(Uri.parse("file://" + photos.get(0)), crop.getData());
    }

    @Test
    public void pickerKeepsToItsLimit() throws Exception {
        // A limit of one, as the settings screen passes it.
        Intent asTheSettingsOpenIt = new Intent(RuntimeEnvironment.getApplication(), SgPhotoListActivity.class).putExtra("maxCount", 1);
        Activity picker = Robolectric.buildActivity(SgPhotoListActivity.class, asTheSettingsOpenIt).setup().get();
        List<View> cells = photoCells(picker);
        Button confirm = (Button) picker.findViewById(R.id.confirm);
        confirm.performClick();
        // With nothing picked, confirm leaves the picker open.
        assertFalse("nothing picked, nothing returned", picker.isFinishing());
        tap(picker, cells.get(0));
        // A second pick past the limit of one toasts and leaves that cell unchecked.
        tap(picker, cells.get(1));
        assertTrue(LoginActivityTest.toasted("您本次最多只能选择1张"));
        assertFalse(cells.get(1).findViewById(R.id.checked).isShown());
        // Tapping the picked cell again unchecks it, bringing the count back to 0 and disabling
        // confirm.
        tap(picker, cells.get(0));
        assertFalse(confirm.isEnabled());
        assertEquals("确定(0/1)", confirm.getText().toString());
    }
}
