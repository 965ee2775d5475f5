/*
 * Base activity that closes itself and returns to the home page when the user comes back from
 * request 1103 without RESULT_OK and is still not logged in. onActivityResult records the outcome,
 * and onResume, which Android runs after it, acts on that flag.
 */
package com.calrevel.calrevel.personal;

import android.content.Intent;
import android.os.Bundle;

import com.calrevel.calrevel.LoginUserBase;
import com.ralvovia.sgframelibrary.common.SgCommonUtil;
import com.ralvovia.sgframelibrary.frame.SgActivity;

public class MyCommonActivity extends SgActivity {

	/**
	 * Starts false, so a screen that never launched request 1103 is not closed by onResume.
	 */
	private boolean cancelledResult;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1103:
			if (resultCode != RESULT_OK) {
				cancelledResult = true;
			} else {
				cancelledResult = false;
			}
			break;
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
			if (cancelledResult) {
				// 调用登录后,如果取消登录,退出
				finish();
				SgCommonUtil.getInstance().backToHomePage(this);
			}
			
		}
	}
}
