// Stand-in for Umeng share com.umeng.socialize.media.UMImage.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
