// Stand-in for Umeng share com.umeng.socialize.ShareAction; no share platform here, so open() reports a cancel.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * The with methods drop their arguments, unlike Umeng, which puts them into the share content.
 */
public class ShareAction {
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener[] listeners = new UMShareListener[0];

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setListenerList(UMShareListener... list) {
        listeners = list;
        return this;
    }

    public void open() {
        SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
        for (UMShareListener listener : listeners) {
            listener.onCancel(platform);
        }
    }
}
