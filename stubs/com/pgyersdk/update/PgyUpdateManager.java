// Stand-in for the Pgyer SDK com.pgyersdk.update.PgyUpdateManager; no update check.
package com.pgyersdk.update;

import android.app.Activity;

public final class PgyUpdateManager {

    private PgyUpdateManager() {
    }

    public static void register(Activity activity) {
    }
}
