/*
 * Application subclass that exposes the shared base instance under this type and supplies the
 * framework's main activity, default image and loading spinner.
 */
package com.calrevel.calrevel;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.ralvovia.sgframelibrary.frame.SgBaseApplication;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;

public class MainApplication extends SgBaseApplication {
	
	public static MainApplication getInstance() {
		return (MainApplication)s_baseApplication;
	}
	
	@Override
	public MainFrameActivity getMainFrameActivity() {
		// Null until the activity registers itself; the cast assumes the stored activity is a
		// MainFrameActivity.
		return null == mMainActivity ? null : (MainFrameActivity)mMainActivity;
	}

	@Override
	public Drawable getDefaultDrawable() {
		return getResources().getDrawable(R.drawable.image_logo);
	}

	@Override
	public ProgressBar getLoadingProgressBar() {
		return new SgProgressBar(getApplicationContext());
	}
}
