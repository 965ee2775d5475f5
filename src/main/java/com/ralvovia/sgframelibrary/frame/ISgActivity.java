/*
 * Declares what a frame activity offers to other code: hooks for showing and hiding a modal, and
 * registration of destroy, logout, pause and resume listeners. It also covers posting runnables
 * with or without a delay, and several ways to start activities.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Activity;
import android.content.Intent;

public interface ISgActivity {

    void onHideModal();

    void onShowModal();

    void addDestroyListener(ISgDestroyListener listener);

    void addLogoutListener(ISgLogoutListener listener);

    void addPauseListener(ISgPauseListener listener);

    void addResumeListener(ISgResumeListener listener);

    Activity getThisActivity();

    void post(Runnable r);

    void post(Runnable r, int delayMillis);

    void startActivityForResultNoException(Intent intent, int requestCode);

    void startActivityForResultNoExceptionStatic(Activity activity, Intent intent, int requestCode);

    void startActivityInFrame(Intent intent);

    void startActivityInFrameWithNoNavigation(Intent intent);

    void startActivityNoException(Intent intent);

    void finish();
}
