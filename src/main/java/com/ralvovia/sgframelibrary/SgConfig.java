/*
 * Holds app-wide settings: static version, share and app-id strings read directly, plus one lazily
 * created shared instance whose app name and exit-confirm text go through getters and setters.
 */
package com.ralvovia.sgframelibrary;

public class SgConfig {

    public static String s_version = "1.2.2";
    public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static String s_share_url = "http://www.share-app.example/sjxz/";
    public static String s_share_title = "天啦!在“礼物会”APP上收到的礼物还可以全额提取现金啊!";
    public static String s_share_description = "天啦!在“礼物会”APP上收到的礼物还可以全额提取现金啊!";

    public String mAppName = "";
    public String mExitConfirmText = "再按一次退出『礼物会』";

    public static SgConfig s_instance = null;

    public void setAppName(String name) {
        mAppName = name;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setExitConfirmText(String text) {
        mExitConfirmText = text;
    }

    public String getExitConfirmText() {
        return mExitConfirmText;
    }

    public static SgConfig getInstance() {
        // Created on the first call with an empty app name and the default exit text; every later
        // call returns that same object.
        if (s_instance == null) {
            s_instance = new SgConfig();
        }

        return s_instance;
    }
}
