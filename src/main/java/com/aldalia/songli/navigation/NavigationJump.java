/*
 * Maps a tab index to the action run when that tab is selected. Indices 0 to 3 each get a Runnable
 * that writes the index to the shared NavigationOptHelper and passes a new task module to
 * ApplicationManager.go. NavigationButton creates one jump per button, and the navigation
 * fragment's checked-change listener calls performJump. Any other index leaves no action, so
 * performJump does nothing.
 */
package com.aldalia.songli.navigation;

import android.os.Bundle;

import com.aldalia.songli.ApplicationManager;
import com.aldalia.songli.home.HomeFragment;
import com.aldalia.songli.mall.CategoryFragment;
import com.aldalia.songli.personal.PersonalFragment;
import com.aldalia.songli.server.ServiceFragment;

public class NavigationJump {

	private int index;

	private boolean initialized;

	NavigationButton _navigationButton;

	private Runnable _runnable;

	private boolean _isNoCheckPreviousIndex;

	/**
	 * Each case captures the final index parameter, which the Runnable writes to the shared
	 * current index when it runs.
	 */
	public NavigationJump(final NavigationButton navigationButton, final int index) {
		Runnable runnable = null;
		NavigationOptHelper navigationHelper = NavigationOptHelper.getInstance();
		switch (index) {
		case 0: // 首页
			runnable = new Runnable() {

				@Override
				public void run() {
					NavigationOptHelper.getInstance().mCurrentIndex = index;

					// The module gets an empty Bundle, so no arguments reach the opened page.
					Bundle newBundle = new Bundle();
					HomeFragment.HomeFragmentTM startupTaskModule = new HomeFragment.HomeFragmentTM();
					startupTaskModule.setArgument(newBundle);
					ApplicationManager.go(startupTaskModule);
				}
			};
			break;
		case 1:
			runnable = new Runnable() {

				@Override
				public void run() {
					NavigationOptHelper.getInstance().mCurrentIndex = index;

					Bundle newBundle = new Bundle();
					CategoryFragment.CategoryFragmentTM startupTaskModule = new CategoryFragment.CategoryFragmentTM();
					startupTaskModule.setArgument(newBundle);
					ApplicationManager.go(startupTaskModule);
				}
			};
			break;
		case 2:
			runnable = new Runnable() {

				@Override
				public void run() {
					NavigationOptHelper.getInstance().mCurrentIndex = index;

					Bundle newBundle = new Bundle();
					ServiceFragment.ServiceFragmentTM startupTaskModule = new ServiceFragment.ServiceFragmentTM();
					startupTaskModule.setArgument(newBundle);
					ApplicationManager.go(startupTaskModule);
				}
			};
			break;
		case 3:
			runnable = new Runnable() {

				@Override
				public void run() {
					NavigationOptHelper.getInstance().mCurrentIndex = index;

					Bundle newBundle = new Bundle();
					PersonalFragment.PersonalFragmentTM startupTaskModule = new PersonalFragment.PersonalFragmentTM();
					startupTaskModule.setArgument(newBundle);
					ApplicationManager.go(startupTaskModule);
				}
			};
			break;
		}
		init(navigationButton, runnable, index);
	}

	private NavigationJump(NavigationButton navigationButton, Runnable runnable, int index) {
		this.init(navigationButton, runnable, true, index);
	}

	private NavigationJump(NavigationButton navigationButton, Runnable runnable, boolean isNoCheckPreviousIndex,
			int index) {
		this.init(navigationButton, runnable, isNoCheckPreviousIndex, index);
	}

	/**
	 * This form always passes true for the flag.
	 */
	private void init(NavigationButton navigationButton, Runnable runnable, int index) {
		this.init(navigationButton, runnable, true, index);
	}

	/**
	 * Whatever flag is passed, true is stored, so isNoCheckPreviousIndex returns true for every
	 * instance.
	 */
	private void init(NavigationButton navigationButton, Runnable runnable, boolean isNoCheckPreviousIndex, int index) {
		this._navigationButton = navigationButton;
		this.initialized = true;
		this.index = index;
		this._runnable = runnable;
		this._isNoCheckPreviousIndex = true;
	}

	public boolean isNoCheckPreviousIndex() {
		return _isNoCheckPreviousIndex;
	}

	/**
	 * Runs the stored action on the calling thread; for an index without an action this is a
	 * no-op.
	 */
	public void performJump() {
		if (_runnable != null)
			_runnable.run();
	}
}
