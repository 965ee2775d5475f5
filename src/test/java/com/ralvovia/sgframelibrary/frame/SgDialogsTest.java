/*
 * Builds the library's dialogs and sheets on a bare Activity and checks the non-empty texts in
 * each dialog's view tree. The first test records every tap into one list and asserts the whole
 * list at the end, so its order is the order of the clicks that report something. The second test
 * checks that the style-7 input dialog's button follows whether text is typed, and that the check
 * dialog keeps exactly one entry checked. shown collects a dialog's texts and clickText clicks a
 * view found by its text.
 */
package com.ralvovia.sgframelibrary.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalia.songli.AppHost;
import com.ll.libraryll.dialog.ActionSheetDialog;
import com.ll.libraryll.dialog.AlertDialog;
import com.ll.libraryll.dialog.MyProgressDialog;
import com.ralvovia.sgframelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's dialogs and sheets show their texts and report the tapped button or item. */
@RunWith(RobolectricTestRunner.class)
public class SgDialogsTest {

    @Test
    public void dialogsAndSheetsShowTheirTextsAndReportTheTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> tapped = new ArrayList<>();

        // style 2 as the send-code dialog uses it: the left button cancels, the right one reports
        SgDialog two = SgDialogFactory.showDialog(activity, "我确定将验证码发送到该手机", "取消", "确定");
        // This listener is recorded as 确定; of the two button clicks that follow, only one adds to
        // the list, since the final list starts with a single 确定.
        two.setNegClickListener(v -> tapped.add("确定"));
        two.show();
        assertEquals("[我确定将验证码发送到该手机, 取消, 确定]", shown(two));
        two.mNegBtn.performClick();
        two.mPosBtn.performClick();
        // After its buttons are clicked the dialog is no longer showing.
        assertFalse(two.isShowing());

        // style 1 (with and without gravity) and style 6 (with a title) show their texts; the single button closes
        SgDialog one = SgDialogFactory.showDialog(activity, "感谢您对我们的支持！", "确定");
        one.show();
        assertEquals("[感谢您对我们的支持！, 确定]", shown(one));
        one.mPosBtn.performClick();
        assertFalse(one.isShowing());
        // The gravity is masked with LEFT because it may hold vertical flags as well.
        assertEquals(Gravity.LEFT, SgDialogFactory.showDialog(activity, "提示", "确定", Gravity.LEFT).mMessage.getGravity() & Gravity.LEFT);
        SgDialog six = SgDialogFactory.showDialog(activity, "确定拨打客服电话", "客服电话400", "取消", "拨号");
        // The final list's second entry, 取消, comes from the mPosBtn click below, so in style 6
        // that button runs the listener set here.
        six.setLeft(v -> tapped.add("取消"));
        six.show();
        assertEquals("[确定拨打客服电话, 客服电话400, 取消, 拨号]", shown(six));
        six.mPosBtn.performClick();

        // style 4: a check list; its own adapter shows every item, the first one included
        SgCheckDialog check = SgDialogFactory.showDialog(activity, "选择", new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a")), "取消", "确定");
        // bindAdapter replaces the one-item adapter passed at creation, so the shown texts list
        // the three carriers and not "a".
        check.bindAdapter(activity, null, new ArrayList<>(Arrays.asList("顺丰", "圆通", "申通")));
        check.show();
        // The main looper is idled so the list lays out its rows before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[选择, 顺丰, 圆通, 申通, 取消, 确定]", shown(check));

        // the action sheet as the settings screen opens it
        SgActionSheet sheet = new SgActionSheet(activity);
        sheet.addItems("拍照", "从相册选择");
        // Indexes are zero-based: clicking id 102, the second item, records "sheet 1".
        sheet.setItemClickListener(i -> tapped.add("sheet " + i));
        sheet.showMenu();
        Dialog sheetDialog = ShadowDialog.getLatestDialog();
        assertEquals("[拍照, 从相册选择, 取消]", shown(sheetDialog));
        sheetDialog.findViewById(102).performClick();
        // Tapping an item also closes the sheet.
        assertFalse(sheetDialog.isShowing());

        // libraryll: the alert dialog's buttons, the action sheet's items, the progress dialog's message
        AlertDialog alert = new AlertDialog(activity);
        alert.builder();
        alert.setMsg("确定删除吗？");
        alert.setNegativeButton("取消", v -> tapped.add("alert 取消"));
        alert.setPositiveButton("确定", v -> tapped.add("alert 确定"));
        alert.show();
        Dialog alertDialog = ShadowDialog.getLatestDialog();
        assertEquals("[确定删除吗？, 取消, 确定]", shown(alertDialog));
        new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, which -> tapped.add("photo " + which))
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, which -> tapped.add("album " + which)).show();
        Dialog actionSheet = ShadowDialog.getLatestDialog();
        assertEquals("[拍照, 从相册选择, 取消]", shown(actionSheet));
        // The search is depth-first and clicks the first TextView whose text matches; this item
        // records "album 1".
        clickText(actionSheet.getWindow().getDecorView(), "从相册选择");
        assertFalse(actionSheet.isShowing());
        // Only the positive button is clicked, so "alert 取消" never enters the list.
        clickText(alertDialog.getWindow().getDecorView(), "确定");
        MyProgressDialog progress = new MyProgressDialog(activity, "请稍候...");
        progress.show();
        // The progress dialog's message is checked alone, with no tap to record.
        assertTrue(AppHost.texts(progress.getWindow().getDecorView()).contains("请稍候..."));

        // The whole order: style 2, style 6, the library sheet, the libraryll sheet, then the
        // alert.
        assertEquals("[确定, 取消, sheet 1, album 1, alert 确定]", tapped.toString());
    }

    @Test
    public void inputDialogAndCheckListKeepTheirRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // style 7: its confirm button takes no tap until something is typed
        SgDialog input = SgDialogFactory.getInstance().showDialog(activity, "修改", "请输入", "昵称", "最多10个字", "取消", "确定");
        input.show();
        input.mEdit.setText("a");
        // In style 7 mNegBtn is the confirm button, and it becomes clickable once the input holds
        // text.
        assertTrue(input.mNegBtn.isClickable());
        input.mEdit.setText("");
        assertFalse(input.mNegBtn.isClickable());

        // the check list keeps exactly one item checked
        SgCheckDialog check = new SgCheckDialog(activity);
        // Built directly instead of through the factory, so the style-4 layout is set by hand
        // before binding.
        check.setContentView(R.layout.sg_common_dialog_style_4);
        check.bindAdapter(activity, null, new ArrayList<>(Arrays.asList("顺丰", "圆通")));
        check.show();
        shadowOf(Looper.getMainLooper()).idle();
        // mData maps the checked position to its label, and the first item starts out checked.
        assertEquals("{0=顺丰}", check.mData.toString());
        ListView list = check.mListView;
        list.getChildAt(1).findViewById(R.id.sg_common_dialog_style_4_item_text).performClick();
        assertEquals("{1=圆通}", check.mData.toString());
        // Clicking the checked item a second time leaves it checked, so the map always holds one
        // entry.
        list.getChildAt(1).findViewById(R.id.sg_common_dialog_style_4_item_text).performClick();
        assertEquals("{1=圆通}", check.mData.toString());
    }

    /** The non-empty texts a dialog shows. */
    private static String shown(Dialog dialog) {
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        // Empty TextViews are dropped, so a layout's blank labels do not change the expected list.
        texts.removeIf(String::isEmpty);
        return texts.toString();
    }

    /**
     * Returns the result of performClick for a matching TextView, so a match whose click returns
     * false lets the search go on to later siblings; a TextView that does not match ends the
     * search down that branch.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
