/*
 * builder() lays out a vertical column: an mItems container that addSheetItem appends to, then a
 * separate cancel row. The column sits in a Dialog window pinned to the bottom at full width.
 * setCancelable, setCanceledOnTouchOutside, addSheetItem and show all use mDialog or mItems, which
 * only builder() creates.
 */
package com.ll.libraryll.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet of items with a cancel row. builder() must be called first. Clicking an item
 * dismisses the sheet, then calls its listener with the item's 0-based index.
 */
public class ActionSheetDialog {

    /**
     * Only one colour is defined; its ARGB value goes straight to setTextColor.
     */
    public enum SheetItemColor {
        Blue(0xFF037BFF);

        private final int mColor;

        SheetItemColor(int color) {
            mColor = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private Dialog mDialog;
    private LinearLayout mItems;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        mItems = new LinearLayout(mContext);
        mItems.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mItems);
        // Cancel is added below mItems, so items added later still appear above it.
        TextView cancel = createItem("取消", Color.BLACK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener is called.
                mDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        layout.addView(cancel, lp);
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        Window window = mDialog.getWindow();
        // The light grey window background shows through the 1px and 8dp gaps as divider lines.
        window.setBackgroundDrawable(new ColorDrawable(Color.LTGRAY));
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height make the sheet span the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
                                          final OnSheetItemClickListener listener) {
        // The index is taken before adding, so the first item gets 0, the second 1, and so on.
        final int which = mItems.getChildCount();
        TextView item = createItem(text, color.mColor);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so anything the listener opens appears after
                // the sheet has closed.
                mDialog.dismiss();
                listener.onClick(which);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 1px gap, not 1dp, so the divider stays one pixel thin at any density.
        lp.bottomMargin = 1;
        mItems.addView(item, lp);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private TextView createItem(String text, int color) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextColor(color);
        // Size 16 in sp, the TextView default unit.
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        // The 14dp top and bottom padding sets the row height.
        item.setPadding(0, dp(14), 0, dp(14));
        item.setBackgroundColor(Color.WHITE);
        return item;
    }

    private int dp(int value) {
        // Truncates, e.g. 8dp at density 1.5 gives 12px.
        return (int) (value * mContext.getResources().getDisplayMetrics().density);
    }
}
