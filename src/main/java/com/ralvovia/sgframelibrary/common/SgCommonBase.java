/*
 * Helpers shared by SgCommonUtil: a lazily opened private preferences file named sgAndroidClient,
 * boolean reads from it, an external-storage check, and navigation to the main activity.
 * Preference and navigation code both read state from the SgBaseApplication singleton.
 */
package com.ralvovia.sgframelibrary.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ralvovia.sgframelibrary.frame.ISgMainActivity;
import com.ralvovia.sgframelibrary.frame.SgBaseApplication;

public class SgCommonBase {

	public static SharedPreferences s_sharedPreferences = null;

	public static SharedPreferences getSgSharedPreferences() {
		SharedPreferences sp = null;
		try {
			
			// Opened once and kept in the static field; a NullPointerException while opening is
			// swallowed, so this returns null and the field stays null, letting the next call try
			// again.
			if (s_sharedPreferences == null) {
				s_sharedPreferences = SgBaseApplication.getInstance().getSharedPreferences(
								"sgAndroidClient", Context.MODE_PRIVATE);
			}
			
			sp = s_sharedPreferences;
		} catch (NullPointerException e) {
		}

		return sp;
	}

	public static Boolean getBooleanFromPreference(String key, Boolean def) {
		return getSgSharedPreferences().getBoolean(key, def);
	}

	public static boolean getPlugOn() {
		// A missing key reads as true.
		return getSgSharedPreferences().getBoolean("plug_on_off", true);
	}

	/**
	 * @return 退出类型
	 */
	public static String getExitType() {
		return "1";
	}

	public boolean MainIsRun() {
		return !(SgBaseApplication.getInstance().getMainFrameActivity() == null);
	}

	/**
	 * 回到主页
	 */
	public ISgMainActivity goToMainFrameActivity(Context context,
			Class<?> mainClass) {

		Intent intent = new Intent(context, mainClass);
		ISgMainActivity mainFrameActivity = SgBaseApplication.getInstance()
				.getMainFrameActivity();
		// Launches the main activity only when none is registered or the registered one reports
		// stopped; a running one is left alone. The returned value is the instance seen before
		// launching, so it is null when none was registered. addFlags(0) sets no flags.
		if (mainFrameActivity == null) {
			intent.addFlags(0);
			context.startActivity(intent);
		} else if (mainFrameActivity.isStopped()) {
			intent.addFlags(0);
			context.startActivity(intent);
		}

		return mainFrameActivity;
	}

	public static boolean checkSDcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
