// Stand-in for the JPush Android SDK cn.jpush.android.api.JPushInterface; no push service.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    private JPushInterface() {
    }

    public static void requestPermission(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }
}
