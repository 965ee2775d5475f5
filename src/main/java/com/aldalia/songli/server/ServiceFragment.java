/*
 * Shows shopping-cart fragment behaviour under one shared ServiceFragment instance. The nested
 * ServiceFragmentTM task module places that instance in slot 2 each time it is shown.
 */
package com.aldalia.songli.server;

import android.view.KeyEvent;

import com.aldalia.songli.TaskModule;
import com.aldalia.songli.personal.ShoppingCartFragment;

public class ServiceFragment extends ShoppingCartFragment {

    public static ServiceFragment s_instance;

    public ServiceFragment(){
    }

    /**
     * Lazily creates the shared instance on first call, without synchronisation, and returns the
     * same one afterwards.
     */
    public static ServiceFragment getInstance(){
        if(s_instance == null) {
            s_instance = new ServiceFragment();
        }
        return s_instance;
    }

    @Override
    public boolean onKeyDown(int arg1, KeyEvent event) {
        return false;
    }

    public static class ServiceFragmentTM extends TaskModule {

        @Override
        public void doInit() {

        }

        @Override
        public void doShow() {
            ServiceFragment fragment = ServiceFragment.getInstance();
            this.toggleFragment(fragment, 2);
        }
    }
}
