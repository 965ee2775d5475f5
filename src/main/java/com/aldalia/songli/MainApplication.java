/*
 * Application subclass that returns the framework's shared application and main activity as this
 * app's types, and supplies the default drawable and a new loading progress bar on each call.
 */
package com.aldalia.songli;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.ralvovia.sgframelibrary.frame.SgBaseApplication;
import com.ralvovia.sgframelibrary.frame.SgProgressBar;

public class MainApplication extends SgBaseApplication {
	/**
	 * 获取类的实例
	 * 
	 * @return MainApplication类的实例
	 */
	public static MainApplication getInstance() {
		return (MainApplication) s_baseApplication;
	}

	@Override
	public MainFrameActivity getMainFrameActivity() {
		// Returns null while no main activity is set; otherwise the cast requires it to be a
		// MainFrameActivity.
		return mMainActivity == null ? null : (MainFrameActivity) mMainActivity;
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
