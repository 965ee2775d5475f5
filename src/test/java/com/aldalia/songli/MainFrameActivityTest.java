/*
 * Drives MainFrameActivity under Robolectric on a fixed 360 by 1000 dp screen with native
 * graphics, so drawables really paint pixels that can be compared. The tests cover four things:
 * the update dialog and its download, the bottom tabs swapping the fragment in content_layout, the
 * back key returning to the home tab and then needing a second press, and the resume, pause and
 * destroy listeners. Before and after each test, freshProcess clears the four tab pages' static
 * singletons. The update tests set the backend rule's release version before the activity is
 * built, because the check runs as the activity starts.
 */
package com.aldalia.songli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.aldalia.songli.home.HomeFragment;
import com.aldalia.songli.mall.CategoryFragment;
import com.aldalia.songli.navigation.RadioStateDrawable;
import com.aldalia.songli.personal.PersonalFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.aldalia.songli.server.ServiceFragment;
import com.ralvovia.sgframelibrary.service.sige.SgFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** MainFrameActivity, started by intent: its four tabs, back to 首页 and twice to exit, the update check and download, the listeners told of its resume, pause and close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFrameActivityTest {
    /**
     * A JUnit rule, so its backend is set up before and torn down after each test; the tests write
     * its store's releaseVersion, and one test stops it to make the download fail.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Before
    public void setUp() throws Exception {
        // Clearing before each test as well as after means the first test here does not depend on
        // what an earlier class left in the same JVM.
        freshProcess();
    }

    @After
    public void tearDown() {
        freshProcess();
    }

    /** A new process: the tab pages' singletons (kept in statics that outlive a test) are gone. */
    public static void freshProcess() {
        // There is one reset per tab page, in the same order as the pages array in
        // tabsBackAndUpdate: home, category, service, personal.
        HomeFragment.s_instance = null;
        CategoryFragment.s_instance = null;
        ServiceFragment.s_instance = null;
        PersonalFragment.s_instance = null;
    }

    @Test
    public void tabsBackAndUpdate() throws Exception {
        // The dialog title asserted below quotes this version, so the two strings must change
        // together.
        backend.store.releaseVersion = "1.3.0";
        // Storage is reported as mounted so the download may write under the "down" directory;
        // updateNeedsAMountedCard covers the removed case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start, resume and visible; windowFocusChanged(true) then gives the
        // window focus, as a device does once the window is shown.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().windowFocusChanged(true).get();

        // the update check offers the new release; confirmed, it is downloaded into the "down" directory and handed to the installer
        AlertDialog update = AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请升级APP至版本1.3.0", shadowOf(update).getTitle().toString());
        // Confirming starts the download; the install intent is only started once it finishes, so
        // the next line waits for it rather than reading it at once.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The expected file is update.apk in the directory SgFileUtil resolves for "down"; its
        // absolute path under the file scheme must equal the intent's data exactly.
        File apk = new File(SgFileUtil.getDirectory("down"), "update.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Opening the file as a zip fails on a truncated or non-archive download, and the entry
        // check shows that a package was written.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/version"));
        }

        // four tabs; each shows its page, and the checked one its focus icon
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottomMenu);
        // The loop below indexes focus and pages by position, so a fifth tab would need an entry
        // in both arrays.
        assertEquals(4, tabs.getChildCount());
        int[] focus = {R.drawable.main_bottom_tab_home_focus, R.drawable.main_bottom_tab_category_focus,
                R.drawable.main_bottom_tab_cart_focus, R.drawable.main_bottom_tab_personal_focus};
        Class<?>[] pages = {HomeFragment.class, CategoryFragment.class, ServiceFragment.class, PersonalFragment.class};
        // Counting down from 3 means the first click lands on a tab other than the one already
        // checked. The loop then ends on home, whose view the check after the loop reads.
        for (int i = 3; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            // pages[i] is copied into a final local because the lambda cannot capture the changing
            // loop index.
            final Class<?> page = pages[i];
            // The fragment transaction commits asynchronously, and the view only exists after
            // onCreateView, so the wait needs both the right type and a non-null view.
            assertTrue(AppHost.idleUntil(() -> page.isInstance(content(main)) && content(main).getView() != null));
            assertTrue(((RadioButton) tabs.getChildAt(i)).isChecked());
            // RadioButton keeps no resource id for its drawable, so the icon is checked by
            // comparing drawn pixels in showsIcon.
            assertTrue(showsIcon((RadioButton) tabs.getChildAt(i), focus[i]));
        }
        // After the loop the content is HomeFragment, and its view includes the app name 礼物会.
        assertTrue(AppHost.texts(content(main).getView()).contains("礼物会"));

        // back on another tab returns to 首页
        tabs.getChildAt(1).performClick();
        assertTrue(AppHost.idleUntil(() -> content(main) instanceof CategoryFragment));
        // onKeyDown is called directly, not dispatched through the window, so only the activity's
        // own back handling is exercised.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.idleUntil(() -> content(main) instanceof HomeFragment));
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());

        // back twice on 首页 exits
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press on 首页 does not close the frame; it shows a toast asking for a
        // second press, and the next assertion shows the frame is still registered with the
        // application.
        assertTrue(AppHost.idleUntil(() -> "再按一次退出『礼物会』".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(MainApplication.getInstance().getMainFrameActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press clears the application's reference to the frame, which the test takes
        // as the frame having closed.
        assertTrue(AppHost.idleUntil(() -> MainApplication.getInstance().getMainFrameActivity() == null));
    }

    @Test
    public void updateNeedsAMountedCard() throws Exception {
        backend.store.releaseVersion = "1.3.0";
        // With storage removed, confirming the dialog must toast instead of downloading, and no
        // activity is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        AlertDialog update = AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> "SD卡不可用，请插入SD卡".equals(AppHost.toast())));
        // A null here means the installer intent was never started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadClosesItsProgress() throws Exception {
        backend.store.releaseVersion = "1.3.0";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainFrameActivity.class).setup();
        AlertDialog update = AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog());
        // The backend is stopped after the dialog appears but before confirming, so the version
        // check succeeds and only the download request fails.
        backend.stop();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> "更新失败.".equals(AppHost.toast())));
        // The most recent dialog shown must no longer be showing once the failure toast has
        // appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listenersHearTheFrameResumePauseAndClose() {
        ActivityController<MainFrameActivity> frame = Robolectric.buildActivity(MainFrameActivity.class).setup();
        List<String> heard = new ArrayList<>();
        // Listeners are added after setup, so the initial resume is not heard. In the sequence
        // pause, resume, pause, stop, destroy, stop has no listener, which leaves four entries in
        // call order.
        frame.get().addResumeListener(() -> heard.add("resume"));
        frame.get().addPauseListener(() -> heard.add("pause"));
        frame.get().addDestroyListener(() -> heard.add("destroy"));
        frame.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), heard);
    }

    private static Fragment content(MainFrameActivity main) {
        // content_layout is the container that tab clicks replace, so this returns whichever page
        // is shown now, or null if none.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** Whether the button's drawable in its present state draws the given icon, as a tab icon is drawn. */
    private static boolean showsIcon(RadioButton button, int icon) {
        // getCurrent picks the layer for the button's present state. The reference is a
        // RadioStateDrawable with the icon, an empty label and true, and sameAs compares size,
        // config and every pixel.
        return draw(button.getButtonDrawable().getCurrent()).sameAs(draw(new RadioStateDrawable(button.getContext(), icon, "", true)));
    }

    private static Bitmap draw(Drawable drawable) {
        // Both bitmaps share the width s_btn_width and a height of 200, so sameAs differs only on
        // pixels; without the NATIVE graphics mode nothing would be drawn and every icon would
        // match.
        Bitmap bitmap = Bitmap.createBitmap(RadioStateDrawable.s_btn_width, 200, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A depth-first, pre-order walk. A view that matches is returned without searching inside it,
     * so a match nested in another match is not listed.
     */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The innermost view that shows the text and takes a tap. */
    public static View withText(View view, String text) {
        // Children are searched first, so the deepest clickable view is returned. A parent
        // qualifies only when no descendant does and it has a click listener and its texts contain
        // the string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.hasOnClickListeners() && AppHost.texts(view).contains(text) ? view : null;
    }

    /** Scrolls to the bottom and drags up, as a finger pulls for the next page. */
    public static void pullUp(PullToRefreshBase<?> pull) {
        View list = pull.getRefreshableView();
        // Scrolling to the end first puts the list at its bottom, where an upward drag pulls for
        // more instead of scrolling. A ScrollView goes to its child's height, and an AbsListView
        // selects its last item.
        if (list instanceof ScrollView) {
            list.scrollTo(0, ((ScrollView) list).getChildAt(0).getHeight());
        } else if (list instanceof AbsListView) {
            ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
        }
        // Idling the main looper lets the scroll or selection take effect before the touch events
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // For a view 1000 px high, y is 500: the ten moves step 30 px up each, 10 ms apart, from
        // 470 to 200, and the up event at 200 ms ends 300 px above the start. The x coordinate
        // stays at 10 throughout.
        float y = pull.getHeight() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 10, y - step * 30, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, y - 300, 0));
    }
}
