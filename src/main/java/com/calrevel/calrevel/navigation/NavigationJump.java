/*
 * Turns a tab index into the action that runs when that tab is chosen. Each of the four known
 * indexes gets a Runnable that records the index in the shared NavigationOptHelper instance and
 * opens the matching page module through ApplicationManager.go with an empty Bundle.
 * NavigationButton creates one instance per button, and NavigationFragment's listener calls
 * execute. An index outside 0 to 3 matches no case and leaves the Runnable null, so execute then
 * does nothing.
 */
package com.calrevel.calrevel.navigation;

import android.os.Bundle;

import com.calrevel.calrevel.ApplicationManager;
import com.calrevel.calrevel.home.HomeFragment;
import com.calrevel.calrevel.mall.CategoryFragment;
import com.calrevel.calrevel.personal.PersonalFragment;
import com.calrevel.calrevel.server.ServiceFragment;

public class NavigationJump {
    private int tabIndex;
    private boolean _isNoCheckPreviousIndex;
    NavigationButton _navigationButton;
    private boolean enabled;
    private Runnable _runnable;

    public NavigationJump(NavigationButton navigationButton, int index) {
        // Declared final so the anonymous Runnables can capture it; they write to the same
        // singleton that the fragment reads.
        final NavigationOptHelper optHelper = NavigationOptHelper.getInstance();
        Runnable opt = null;
        // The cases use the NavigationOptHelper constants, so each index here must match the ids
        // that createNavigationButtons assigns.
        switch (index) {
            case NavigationOptHelper.NAVIGATION_INDEX_0:
                opt = new Runnable() {
                    public void run() {
                        optHelper.mCurrentIndex = 0;
                        Bundle bundle = new Bundle();
                        // A new module and an empty Bundle are built on every run, so no arguments
                        // carry over between visits.
                        HomeFragment.HomeFragmentTM module = new HomeFragment.HomeFragmentTM();
                        module.setArgument(bundle);
                        ApplicationManager.go(module);
                    }
                };
                break;
            case NavigationOptHelper.NAVIGATION_INDEX_1:
                opt = new Runnable() {
                    public void run() {
                        optHelper.mCurrentIndex = 1;
                        Bundle bundle = new Bundle();
                        CategoryFragment.CategoryFragmentTM module = new CategoryFragment.CategoryFragmentTM();
                        module.setArgument(bundle);
                        ApplicationManager.go(module);
                    }
                };
                break;

            case NavigationOptHelper.NAVIGATION_INDEX_2:
                opt = new Runnable() {
                    public void run() {
                        optHelper.mCurrentIndex = 2;
                        Bundle bundle = new Bundle();
                        ServiceFragment.ServiceFragmentTM module = new ServiceFragment.ServiceFragmentTM();
                        module.setArgument(bundle);
                        ApplicationManager.go(module);
                    }
                };
                break;

            case NavigationOptHelper.NAVIGATION_INDEX_3:
                opt = new Runnable() {
                    public void run() {
                        optHelper.mCurrentIndex = 3;
                        Bundle bundle = new Bundle();
                        PersonalFragment.PersonalFragmentTM module = new PersonalFragment.PersonalFragmentTM();
                        module.setArgument(bundle);
                        ApplicationManager.go(module);
                    }
                };
                break;
        }
        // Every construction path ends in the four-argument init, which stores the button, the
        // index and the Runnable and marks the jump as enabled.
        init(navigationButton, opt, index);
    }

    private void init(NavigationButton navigationButton, Runnable runnable, int index) {
        init(navigationButton, runnable, true, index);
    }

    /**
     * Alternative ways to construct a jump from a ready-made Runnable, bypassing the index switch.
     */
    private NavigationJump(NavigationButton navigationButton, Runnable runnable, int index) {
        init(navigationButton, runnable, true, index);
    }

    private NavigationJump(NavigationButton navigationButton, Runnable runnable, boolean isNoCheckPreviousIndex, int index) {
        init(navigationButton, runnable, isNoCheckPreviousIndex, index);
    }

    private void init(NavigationButton navigationButton, Runnable runnable, boolean isNoCheckPreviousIndex, int index) {

        _navigationButton = navigationButton;
        enabled = true;
        tabIndex = index;
        _runnable = runnable;
        _isNoCheckPreviousIndex = true;
    }

    public boolean isNoCheckPreviousIndex() {
        return _isNoCheckPreviousIndex;
    }


    /**
     * 调用runnable
     */
    public void execute() {
        // Runs synchronously on the caller's thread, which for the RadioGroup check listener is
        // the UI thread.
        if (_runnable != null) {
            _runnable.run();
        }
    }
}
