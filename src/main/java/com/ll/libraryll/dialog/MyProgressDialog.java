/*
 * Builds its whole layout in the constructor, a horizontal row with a spinner then the message, so
 * it needs no further setup before show().
 */
package com.ll.libraryll.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal progress dialog: a spinner and a message, not cancelable by the user.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, String msg) {
        super(context);
        // Must come before setContentView, since a Dialog window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        int p = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(p, p, p, p);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        // Left padding only, as a gap after the spinner.
        text.setPadding(p, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
