/*
 * Moves the app between task modules. go records the new module as current in the shared
 * BackStackManager, may wipe both the fragment back stack and the module history, and then
 * initializes and shows the module. setFragmentManager must be called first, because
 * clearBackStack and removeFragment use the static fragmentManager and print any exception instead
 * of throwing it.
 */
package com.aldalia.songli;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ApplicationManager {
	public static MainFrameActivity mainFrameActivity = MainApplication.getInstance().getMainFrameActivity();
	public static int lastIndex = -1;
	public static BackStackManager sBackStackManager = BackStackManager.getInstance();

	public static FragmentManager fragmentManager;

	/**
	 * 清空暂停页
	 */
	public static void clearBackStack() {
		try {
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStackImmediate(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			sBackStackManager.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除Fragment
	 */
	public static void removeFragment(Fragment fragment) {
		try {
			if (fragment != null) {
				fragmentManager.beginTransaction().remove(fragment)
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setFragmentManager(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * 跳转到指定模块
	 * 
	 * @param taskModule
	 */
	public static void go(TaskModule taskModule) {
		// prev is read before setCurrent replaces the current module, so it refers to the module
		// that was on screen before this call.
		TaskModule prev = sBackStackManager.getCurrent();
		taskModule.setPrev(prev);

		TaskModule.onBeforeGo();

		sBackStackManager.setCurrent(taskModule);
		// This runs after setCurrent, so any module that setCurrent just pushed onto the history
		// is cleared as well.
		if (taskModule.isNeedClearBackStack()) {
			taskModule.setPrev(null);
			ApplicationManager.clearBackStack();
		}
		taskModule.init();
		taskModule.show();
	}

}
