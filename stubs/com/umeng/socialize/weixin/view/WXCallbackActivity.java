// Stand-in for Umeng share com.umeng.socialize.weixin.view.WXCallbackActivity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Closes at once, unlike Umeng's, which first handles the WeChat intent.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
