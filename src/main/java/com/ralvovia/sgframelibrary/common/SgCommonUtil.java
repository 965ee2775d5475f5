/*
 * Shared SgCommonBase subclass that stores the main activity class once, so home navigation needs
 * only a context or an ISgActivity. setMainFrameActivity has to run first: both navigation methods
 * pass the stored class unchanged to goToMainFrameActivity, which builds an Intent from it.
 */
package com.ralvovia.sgframelibrary.common;

import android.content.Context;

import com.ralvovia.sgframelibrary.frame.ISgActivity;
import com.ralvovia.sgframelibrary.frame.ISgMainActivity;

public class SgCommonUtil extends SgCommonBase {

	public static SgCommonUtil commonUtil;
	private Class<?> mClsMainFrameActivity;

	public static SgCommonUtil getInstance() {
		if (commonUtil == null) {
			commonUtil = new SgCommonUtil();
		}

		return commonUtil;
	}

	public void setMainFrameActivity(Class<?> cls) {
		mClsMainFrameActivity = cls;
	}

	final public void backToHomePage(Context context) {
		goToMainFrameActivity(context, mClsMainFrameActivity);
	}

	final public ISgMainActivity goToMainFrameActivity(ISgActivity mainActivity) {
		return goToMainFrameActivity(mainActivity.getThisActivity(),
				mClsMainFrameActivity);
	}
}
