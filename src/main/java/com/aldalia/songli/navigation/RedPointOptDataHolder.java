/*
 * Keeps a single lazily created instance that holds the app's shared preferences and one editor,
 * both taken when the instance is built. A caller passes the selected page index to
 * showRedPointIfNeed. That method does nothing unless the main frame activity and its handler both
 * exist; when they do and the index is 4, it resets the stored navigation flag to 0 and commits
 * it.
 */
package com.aldalia.songli.navigation;

import android.content.SharedPreferences;
import android.os.Handler;

import com.aldalia.songli.MainApplication;
import com.aldalia.songli.MainFrameActivity;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;

public class RedPointOptDataHolder {
	public static final String s_tag = RedPointOptDataHolder.class.getSimpleName();
	/**
	 * The preferences and the one editor are fetched once, in the constructor, and every later
	 * call reuses them.
	 */
	private SharedPreferences _sharedPreferences = SgCommonUtil.getSgSharedPreferences();
	private SharedPreferences.Editor _editor = _sharedPreferences.edit();
	
	private static RedPointOptDataHolder s_redPointOptDataHolder = null; 

	private RedPointOptDataHolder() { }

	public static RedPointOptDataHolder getInstance() {
		// The first call builds the instance; every later call returns that same object.
		if (s_redPointOptDataHolder == null) s_redPointOptDataHolder = new RedPointOptDataHolder();
		return s_redPointOptDataHolder;
	}
	
	public final void showRedPointIfNeed(int pageIndex) {
		MainApplication mainApplication = MainApplication.getInstance();
		MainFrameActivity mainFrameActivity = mainApplication.getMainFrameActivity();
		if (mainFrameActivity == null) return;
		
		Handler handler = mainFrameActivity.getHandler();
		if (handler == null) return;
		
		if (pageIndex == 4) {
			// Opening the personal page clears the red point flag
			_editor.putInt("shared_personal_redpointflag_navigation", 0);
			// commit writes to storage before it returns, so the flag is already 0 for any read
			// that follows.
			_editor.commit();
		} else {
			if (_sharedPreferences.getInt("shared_personal_redpointflag_navigation", 0) == 1) {
			}
		}
	}
}
