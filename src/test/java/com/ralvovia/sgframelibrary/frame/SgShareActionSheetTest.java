/*
 * Shows the share sheet on a bare Activity with three items and sets its item listener only after
 * showMenu. Tapping the second item must report index 1 and close the sheet; shown again, its
 * cancel button must report nothing.
 */
package com.ralvovia.sgframelibrary.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The share sheet as the home tab opens it reports the tapped item, and its listener may be set after showMenu. */
@RunWith(RobolectricTestRunner.class)
public class SgShareActionSheetTest {
    @Test
    public void tappedItemIsReportedAndTheSheetCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SgShareActionSheet sheet = new SgShareActionSheet(activity);
        sheet.addItems("微信好友", "微信朋友圈", "复制链接");
        sheet.setCancelableOnTouchMenuOutside(true);
        sheet.showMenu();
        final List<Integer> tapped = new ArrayList<>();
        // Set after showMenu; the tap below still reaches this listener.
        sheet.setItemClickListener(tapped::add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sheet's ids start at 100 for cancel, so 102 is the second item and reports index 1.
        dialog.findViewById(102).performClick();
        assertEquals("[1]", tapped.toString());
        assertFalse(dialog.isShowing());

        sheet.showMenu();
        // 100 is the cancel button, which closes the sheet without calling the item listener.
        ShadowDialog.getLatestDialog().findViewById(100).performClick();
        assertEquals("cancel reports nothing", "[1]", tapped.toString());
    }
}
