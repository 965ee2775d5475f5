/*
 * Base class for screen modules that sit on a back stack held by the shared BackStackManager. Each
 * module carries its arguments, lifecycle flags and a link to the module it replaced. init runs
 * the subclass hook doInit and then sets init, show delegates to doShow, and onBeforeGo marks the
 * current module paused before another module becomes current. toggleFragment removes or places a
 * fragment in the main frame activity's content layout, and it finds that activity through a short
 * polling loop.
 */
package com.aldalia.songli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

public class TaskModule {

	/**
	 * One stack manager is shared by all modules; onBeforeGo reads the current module from it.
	 */
	private static BackStackManager sBackStackManager = BackStackManager.getInstance();
	protected Bundle arguments;
	protected boolean init = false;
	protected boolean paused = false;
	protected boolean isNeedClearBackStack = false;
	protected boolean finished;
	protected boolean enabled = true;
	protected int retryCount;
	protected int containerId = -1;

	private TaskModule prev;

	public static boolean isAvailable() {
		return true;
	}

	/**
	 * Polls the application for the main frame activity up to five times, sleeping 50 ms between
	 * tries, so the caller blocks for about 250 ms at most and gets null if the activity never
	 * appears. An interrupted sleep is ignored and the loop keeps trying, and retryCount is reset
	 * to zero before returning.
	 */
	private MainFrameActivity getMainFrameActivity() {
		MainFrameActivity mainFrameActivity = null;
		retryCount = 0;
		while (retryCount < 5) {
			mainFrameActivity = MainApplication.getInstance().getMainFrameActivity();
			if (mainFrameActivity != null)
				break;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			retryCount++;
		}
		retryCount = 0;
		return mainFrameActivity;
	}

	protected void doInit() {
	}

	public void setArgument(Bundle bundle) {
		this.arguments = bundle;
	}

	public void toggleFragment(Fragment fragment, Integer containerId) {
		// containerId must not be null: it is turned into a tag before the try block, so a null
		// would throw out of this method.
		String TAG = containerId.toString();
		try {
			MainFrameActivity mainFrameActivity = getMainFrameActivity();
			if (mainFrameActivity != null) {
				FragmentManager fragmentManager = mainFrameActivity.getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (TextUtils.isEmpty(TAG)) {
					if (fragment.isAdded()) {
						transaction.remove(fragment);
					} else {
						transaction.replace(R.id.content_layout, fragment);
					}
					transaction.setTransitionStyle(android.R.style.Animation_Translucent).commitAllowingStateLoss();
				} else {
					// A fragment already registered under the container id's tag takes precedence
					// over the one passed in. Whichever fragment is used is removed if it is
					// added, and otherwise replaces the contents of R.id.content_layout. The
					// commit allows state loss, so it still runs after the activity has saved its
					// state.
					Fragment originalFragment = fragmentManager.findFragmentByTag(TAG);
					if (originalFragment != null) {
						if (originalFragment.isAdded()) {
							transaction.remove(originalFragment);
						} else {
							transaction.replace(R.id.content_layout, originalFragment);
						}
						transaction.setTransitionStyle(android.R.style.Animation_Translucent).commitAllowingStateLoss();
					} else {
						if (fragment.isAdded()) {
							transaction.remove(fragment);
						} else {
							transaction.replace(R.id.content_layout, fragment);
						}
						transaction.setTransitionStyle(android.R.style.Animation_Translucent).commitAllowingStateLoss();
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	public void setPrev(TaskModule prev) {
		this.prev = prev;
	}

	public void setNeedClearBackStack(boolean needClearBackStack) {
		this.isNeedClearBackStack = needClearBackStack;
	}

	/**
	 * Called by ApplicationManager.go before the new module becomes current; the outgoing one is
	 * marked paused.
	 */
	public static void onBeforeGo() {
		TaskModule current = sBackStackManager.getCurrent();
		if (current != null) {
			current.paused = true;
		}
	}

	/**
	 * Whether this module is pushed to the history when another one replaces it.
	 */
	public boolean isAddToHistory() {
		return true;
	}

	/**
	 * Whether the module this one replaces is pushed to the history as well.
	 */
	public boolean isAddPrevToHistory() {
		return false;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public void init() {
		doInit();
		// The flag is set only after doInit returns, so a doInit that throws leaves the module
		// marked as not initialized.
		this.init = true;
	}

	/**
	 * 直接调用doShow()方法
	 */
	public void show() {
		doShow();
	}

	public void doShow() {
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public Bundle getArguments() {
		// Created lazily, so callers never get null and can put values into the returned bundle
		// directly.
		if (arguments == null) {
			arguments = new Bundle();
		}
		return arguments;
	}

	public TaskModule getPrev() {
		return prev;
	}

	/**
	 * @return the isNeedClearBackStack
	 */
	public boolean isNeedClearBackStack() {
		return isNeedClearBackStack;
	}
}
