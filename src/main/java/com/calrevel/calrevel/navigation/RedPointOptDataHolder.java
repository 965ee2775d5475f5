/*
 * Keeps a single shared flag that controls a red-dot marker on the bottom navigation, stored in
 * the preferences returned by SgCommonUtil. Selecting tab id 4 resets the flag to 0 and commits
 * it. Nothing happens when the main frame activity or its handler is not available yet.
 */
package com.calrevel.calrevel.navigation;

import android.content.SharedPreferences;
import android.os.Handler;

import com.calrevel.calrevel.MainApplication;
import com.calrevel.calrevel.MainFrameActivity;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;

/**
 * 红点显示标记的缓存
 */
public class RedPointOptDataHolder {
    public final static String s_tag = RedPointOptDataHolder.class.getSimpleName();

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static RedPointOptDataHolder s_redPointOptDataHolder = null;

    /**
     * Both the preferences and their editor are obtained once, when the single instance is built,
     * and shared by all calls.
     */
    private SharedPreferences _sharedPreferences = SgCommonUtil.getSgSharedPreferences();
    private SharedPreferences.Editor _editor = _sharedPreferences.edit();

    private RedPointOptDataHolder() {
    }

    public static RedPointOptDataHolder getInstance() {
        if (null == s_redPointOptDataHolder) {
            s_redPointOptDataHolder = new RedPointOptDataHolder();
        }

        return s_redPointOptDataHolder;
    }

    public final void showRedPointIfNeed(int currSelectId) {
        MainFrameActivity mainFrameActivity = MainApplication.getInstance().getMainFrameActivity();
        if (null == mainFrameActivity) {
            return;
        }
        Handler handler = mainFrameActivity.getHandler();
        if (null == handler) {
            return;
        }

        // 4: 个人中心tab
        if (4 == currSelectId) {
            // Writing 0 clears the flag; commit writes synchronously and does not return until the
            // value is stored.
            _editor.putInt("shared_personal_redpointflag_navigation", 0);
            _editor.commit();
        }
        else if (_sharedPreferences.getInt("shared_personal_redpointflag_navigation", 0) != 1) {
        }
    }
}
