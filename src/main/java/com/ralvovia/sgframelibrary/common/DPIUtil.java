/*
 * dip2px uses the density stored by setDensity, which defaults to 1, so dip values pass through
 * unchanged until it is set. The other conversions and the screen size read display metrics, from
 * a passed Context or the application instance.
 */
package com.ralvovia.sgframelibrary.common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ralvovia.sgframelibrary.frame.SgBaseApplication;

public class DPIUtil {

    private static float s_density = 1f;

    public static void setDensity(float density) {
        s_density = density;
    }

    public static int dip2px(float dip) {
        // Adding 0.5 rounds to nearest, e.g. 3dp at density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dip * s_density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    private static DisplayMetrics getMetrics() {
        return SgBaseApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int getWidth() {
        return getMetrics().widthPixels;
    }

    public static int getHeight() {
        return getMetrics().heightPixels;
    }
}
