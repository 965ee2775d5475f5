/*
 * Adds nothing; its WeChat callback handling comes entirely from WXCallbackActivity.
 */
package com.aldalia.songli.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
