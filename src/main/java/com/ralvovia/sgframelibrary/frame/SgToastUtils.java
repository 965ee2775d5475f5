/*
 * Static entry points that show toasts from any thread by posting the work to a main-thread
 * Handler. Resource ids are turned into strings first, then showToastPrivate or showToastPrivateY
 * builds or reuses the shared sToast. showToastInCenter keeps a second instance, centerToast, in
 * the centered style with an icon. Toasts are built on the application context, and calls without
 * a Context fall back to the SgBaseApplication instance.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralvovia.sgframelibrary.common.DPIUtil;

/**
 * 统一Toast显示
 */
public class SgToastUtils {

    public static void longToast(int resId) {
        // Uses the application instance, so no caller Context is needed.
        showToastPrivate(SgBaseApplication.getInstance(), resId, Toast.LENGTH_LONG);
    }

    public static void longToast(Context ctx, int resId) {
        showToastPrivate(ctx, resId, Toast.LENGTH_LONG);
    }

    public static void longToast(Context ctx, String str) {
        showToastPrivate(ctx, str, Toast.LENGTH_LONG);
    }

    public static void longToast(String str) {
        showToastPrivate(SgBaseApplication.getInstance(), str, Toast.LENGTH_LONG);
    }

    /**
     * Created on the first call and bound to the main Looper, so toast calls may come from any
     * thread. All toasts are posted to the main thread.
     */
    private static Handler mHandler;
    private static Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static void shortToast(int resId) {
        showToastPrivate(SgBaseApplication.getInstance(), resId, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context ctx, int resId) {
        showToastPrivate(ctx, resId, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context ctx, String str) {
        showToastPrivate(ctx, str, Toast.LENGTH_SHORT);
    }

    public static void shortToast(String str) {
        showToastPrivate(SgBaseApplication.getInstance(), str, Toast.LENGTH_SHORT);
    }

    public static void showToast(ISgActivity activity, String message) {
        // Delegates to longToast(message), so the message is shown as a long toast through the
        // application context.
        longToast(message);
    }

    public static void showToast(String message) {
        longToast(message);
    }

    public static void showToastInCenter(final Context ctx, final byte style, final String text, final int duration) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (ctx == null) {
                    return;
                }
                if (centerToast == null) {
                    // Built once and reused, so every later call only swaps icon, text and
                    // duration.
                    centerToast = new SgToast(ctx.getApplicationContext(), SgToast.STYLE_CENTER);
                }
                // style is passed straight to setDrawable: 1 and 2 select an icon, and any other
                // value keeps the previous one.
                centerToast.setDrawable(style);
                centerToast.setText(text);
                centerToast.setDuration(duration);
                centerToast.show();
            }
        });
    }

    /**
     * Shared by showToastPrivate and showToastPrivateY: whichever first runs decides its layout
     * and offset, and later calls only change text and duration.
     */
    private static SgToast sToast = null;

    private static void showToastPrivate(final Context ctx, final int resId, final int duration) {
        if (ctx == null) {
            // Returning here avoids calling getString on a null Context.
            return;
        }

        // The string is resolved on the calling thread, before posting.
        String text = ctx.getString(resId);
        showToastPrivate(ctx, text, duration);
    }

    private static void showToastPrivate(final Context ctx, final String text, final int duration) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (ctx == null) {
                    return;
                }
                if (sToast == null) {
                    sToast = new SgToast(ctx.getApplicationContext(), SgToast.STYLE_BUTTON);
                }
                sToast.setText(text);
                sToast.setDuration(duration);
                sToast.show();
            }
        });
    }

    private static void showToastPrivateY(final Context ctx, final String text, final int duration) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (ctx == null) {
                    return;
                }
                if (sToast == null) {
                    // DPIUtil converts 100 dp to pixels, so this toast sits that far above the
                    // bottom.
                    sToast = new SgToast(ctx.getApplicationContext(), DPIUtil.dip2px(100.0F));
                }
                sToast.setText(text);
                sToast.setDuration(duration);
                sToast.show();
            }
        });
    }

    public static void showToastY(String str) {
        showToastPrivateY(SgBaseApplication.getInstance(), str, Toast.LENGTH_SHORT);
    }

    public static void showToastY(int resId) {
        showToastPrivateY(SgBaseApplication.getInstance(), SgBaseApplication.getInstance().getString(resId),
                Toast.LENGTH_SHORT);
    }

    // 屏幕中央的toast
    private static SgToast centerToast;

}
