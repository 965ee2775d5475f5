/*
 * Closes the screen and returns to the home page when it resumes with no user logged in and the
 * last result for request 1103 was not RESULT_OK.
 */
package com.aldalia.songli.personal;

import android.content.Intent;
import android.os.Bundle;

import com.aldalia.songli.LoginUserBase;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;
import com.ralvovia.sgframelibrary.frame.SgActivity;

public class MyCommonActivity extends SgActivity {

	/**
	 * Set only by results for request 1103 and false until one arrives, so resuming logged out
	 * without such a result keeps the screen open.
	 */
	private boolean loginCancelled;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1103) {
			if (resultCode != RESULT_OK) {
				loginCancelled = true;
			} else {
				loginCancelled = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!LoginUserBase.hasLogin()) {
			if (loginCancelled) {
				finish();
				SgCommonUtil.getInstance().backToHomePage(this);
			}
		}
	}

}
