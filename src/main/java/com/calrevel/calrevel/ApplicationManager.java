/*
 * Static page router over fragments. go links the incoming module to the current one, disables all
 * modules and makes the new one current in the shared BackStackManager. When the module asks for
 * it, go also wipes both the fragment back stack and the history, then calls init and show.
 * clearBackStack and removeFragment use the FragmentManager that setFragmentManager installs,
 * which MainFrameActivity does in onCreate; calling them earlier fails inside their try blocks and
 * only prints a stack trace.
 */
package com.calrevel.calrevel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ApplicationManager {

    public static int sCurrentIndex = -1;
    public static BackStackManager sBackStackManager = BackStackManager.getInstance();
    public static FragmentManager sFragmentManager;
    /**
     * Read once when the class initialises, so it keeps whatever getMainFrameActivity returned at
     * that moment, possibly null.
     */
    public static MainFrameActivity sMainFrameActivity = MainApplication.getInstance().getMainFrameActivity();

    //清除返回栈.
    public static void clearBackStack() {

        try {
            if (sFragmentManager.getBackStackEntryCount() > 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, not just the
                // top one.
                sFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            sBackStackManager.clear();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //移除Fragment
    public static void removeFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                sFragmentManager.beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void setFragmentManager(FragmentManager fm) {
        sFragmentManager = fm;
    }

    //页面路由
    public static void go(TaskModule module) {

        TaskModule cur_module = ApplicationManager.sBackStackManager.getCurrent();

        //记录之前的页面
        module.setPrev(cur_module);

        //禁用掉功能
        TaskModule.disableAll();

        ApplicationManager.sBackStackManager.setCurrent(module);

        // Runs after setCurrent, so any modules setCurrent just pushed into history are wiped as
        // well.
        if( module.isNeedClearBackStack() ){
            module.setPrev(null);
            ApplicationManager.clearBackStack();
        }
        module.init();
        module.show();
    }


}
