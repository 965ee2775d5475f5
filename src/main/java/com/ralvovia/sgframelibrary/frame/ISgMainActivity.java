/*
 * Contract for the main frame activity that SgBaseApplication stores and falls back on when no
 * current activity is set.
 */
package com.ralvovia.sgframelibrary.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public interface ISgMainActivity {
	public Handler getHandler();

	public Activity getThisActivity();

	public void startActivity(Intent activity);

	public boolean isStopped();

}
