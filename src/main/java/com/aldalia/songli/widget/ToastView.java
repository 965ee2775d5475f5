/*
 * Wraps one Toast built at construction; callers can centre it before calling show(). The duration
 * is short unless the three-argument constructor is passed false.
 */
package com.aldalia.songli.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The toast behind ToastUtils' image toasts.
 */
public class ToastView {

    private Toast toast;

    public ToastView(Context context, int resId) {
        toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public ToastView(Context context, String text) {
        this(context, text, true);
    }

    /**
     * isShort false shows the toast for the long duration.
     */
    public ToastView(Context context, String text, boolean isShort) {
        toast = Toast.makeText(context, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public void setGravityCenter() {
        // Zero x and y offsets place the toast exactly at the screen centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show() {
        toast.show();
    }
}
