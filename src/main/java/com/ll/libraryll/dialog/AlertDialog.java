/*
 * builder() creates a centred message and a row of two hidden, equal-width buttons.
 * setNegativeButton and setPositiveButton each fill in and reveal one button, so a button never
 * set stays hidden. Every setter and show rely on views made in builder().
 */
package com.ll.libraryll.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with optional negative and positive buttons. builder() must be called first.
 * A button click only runs its listener; the listener dismisses the dialog itself.
 */
public class AlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mMsg;
    private Button mNegative;
    private Button mPositive;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        // 20dp in pixels, e.g. 40 at density 2.0, used as padding on all four sides of the
        // message.
        int p = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        mMsg = new TextView(mContext);
        mMsg.setGravity(Gravity.CENTER);
        mMsg.setPadding(p, p, p, p);
        layout.addView(mMsg);
        LinearLayout buttons = new LinearLayout(mContext);
        // Adding order sets left-to-right order: negative on the left, positive on the right.
        mNegative = addButton(buttons);
        mPositive = addButton(buttons);
        layout.addView(buttons);
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        return this;
    }

    private Button addButton(LinearLayout parent) {
        Button button = new Button(mContext);
        // Hidden until setButton; a GONE button takes no room, so a single visible button fills
        // the whole row.
        button.setVisibility(View.GONE);
        // Zero width with weight 1 gives the visible buttons equal shares of the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public AlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(mNegative, text, listener);
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(mPositive, text, listener);
    }

    private AlertDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        // Calling the same setter again replaces this button's text and listener.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
