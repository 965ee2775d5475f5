/*
 * Abstract Application that exposes itself as a static singleton and tracks which activity is
 * current. attachBaseContext stores the instance. onCreate sets the DPI density, builds an
 * SgHandler and calls initialize to set up image loading, and activities register themselves
 * through setCurrentMyActivity. The static exit helpers finish a screen, wait 100 ms on the
 * handler and then kill the process. exitToast needs a second call within two seconds before it
 * exits.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.common.DPIUtil;
import com.ralvovia.sgframelibrary.common.SgHandler;
import com.ralvovia.sgframelibrary.common.SgImageLoaderUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SgBaseApplication extends Application {

    protected static SgBaseApplication s_baseApplication;

    private static boolean s_exit;

    public static SgBaseApplication getInstance() {
        return s_baseApplication;
    }

    /**
     * 获取加载进度条
     */
    public abstract ProgressBar getLoadingProgressBar();

    public abstract Drawable getDefaultDrawable();

    private SgHandler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();


        try {
            // Density setup failures are ignored so the rest of onCreate still runs.
            DPIUtil.setDensity(getResources().getDisplayMetrics().density);
        } catch (Throwable e) {
        }
        mHandler = new SgHandler();
        initialize();
    }

    /**
     * Subclasses may override this; one that skips super.initialize leaves both the image loader
     * and Fresco without this setup. Fresco is set to downsample decoded images and decode bitmaps
     * as ARGB_8888.
     */
    protected void initialize(){
        SgImageLoaderUtil.init(getApplicationContext(), false);
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.ARGB_8888)
                .build();
        Fresco.initialize(getApplicationContext(), imagePipelineConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned here, which Android calls before onCreate, so getInstance already works during
        // onCreate and anything it triggers.
        s_baseApplication = this;
    }

    private ISgActivity mCurrentActivity;
    private ISgActivity mHomeMainActivity;

    /**
     * 当前页面
     */
    public void setCurrentMyActivity(ISgActivity p_currentActivity) {
        mCurrentActivity = p_currentActivity;
    }

    public ISgActivity getCurrentMyActivity() {
        // Falls back to the main frame activity only when no current activity is set, and only if
        // that activity also implements ISgActivity; otherwise returns null.
        ISgActivity currentActivity = null;
        if (mCurrentActivity != null) {
            currentActivity = mCurrentActivity;
        } else {
            if (mMainActivity != null) {
                final Activity thisActivity = mMainActivity.getThisActivity();
                if (thisActivity instanceof ISgActivity) {
                    currentActivity = (ISgActivity) thisActivity;
                }
            }
        }
        return currentActivity;
    }

    protected ISgMainActivity mMainActivity;

    /**
     * 首页
     */
    public ISgMainActivity getMainFrameActivity() {
        return mMainActivity;
    }

    public void setMainFrameActivity(ISgMainActivity p_mainFrameActivity) {
        mMainActivity = p_mainFrameActivity;
    }

    public Handler getHandler() {

        // Null until onCreate has run.
        return mHandler;
    }

    public static void killBackground() {

    }

    // 清除首页并结束进程
    public static void killStage() {
        // Clears the main frame reference, then kills this process, so nothing after killProcess
        // runs in the caller.
        s_baseApplication.setMainFrameActivity(null);
        Process.killProcess(Process.myPid());

    }

    // 驱逐所有
    public static void exitAll() {

        killBackground();
        killStage();
    }

    // 结束当前页面并完全退出程序
    public static void exit(ISgActivity oActivity) {
        if (oActivity != null) {
            oActivity.finish();
        }
        // Must run after onCreate, since mHandler is created there. The process is killed 100 ms
        // after finish is requested, through exitAll or, if that throws, directly.
        getInstance().mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    exitAll();
                } catch (Throwable e) {
                    Process.killProcess(Process.myPid());
                }

            }
        }, 100);
    }

    public static void exitToast() {
        // The first call shows the confirm toast and sets s_exit, and a timer clears the flag
        // after 2000 ms; a second call within that window exits. Example: calls at 0 ms and 1500
        // ms exit, while calls at 0 ms and 2500 ms show the toast twice.
        if (s_exit) {
            exit(null);
        } else {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getInstance(), SgConfig.getInstance().getExitConfirmText(), 0).show();
            s_exit = true;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    s_exit = false;
                    // Cancelling the timer inside its only task ends the timer's background
                    // thread.
                    timer.cancel();
                }
            }, 2 * 1000);
        }
    }

    public static void exitDialog(ISgActivity oActivity) {

	}

    public static void exitDialog() {
	}

    public static void exitControl() {
        exitToast();
    }
}
