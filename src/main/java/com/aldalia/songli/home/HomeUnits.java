package com.aldalia.songli.home;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgExceptionDrawable;
import com.ralvovia.sgframelibrary.common.SgImageUtils;

public class HomeUnits {

    /**
     * This placeholder is shown both while an image loads and when it fails.
     */
    private static Drawable s_exceptionDrawable = new SgExceptionDrawable(SgConfig.getInstance().getAppName());

    public static SgDisplayImageOptions s_displayImageOptions;

    public static void displayImage(final ImageView imageView, final String url, final boolean refresh) {
        SgDisplayImageOptions displayImageOptions = s_displayImageOptions.bitmapConfig(Bitmap.Config.RGB_565);

        Object tag = imageView.getTag(R.id.image_last_url);
        Object imageTag = imageView.getTag(SgImageUtils.STATUS_TAG);
        if (tag != null && url != null && url.equals(tag)) {
            // The same URL is loaded again only when the status tag equals 3. Otherwise the
            // repeated call is ignored.
            if (imageTag == null || !Integer.valueOf(3).equals(imageTag)) {
                return;
            }
        }

        // The first load into a view passes null options and true. Later loads use the shared
        // options and false.
        if (tag == null) {
            SgImageUtils.displayImage(url, imageView, null, true);
        } else {
            SgImageUtils.displayImage(url, imageView, displayImageOptions, false);
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(3000);
        imageView.startAnimation(alphaAnimation);

        // Stores the URL last requested for this view, which the same-URL check above compares
        // against.
        imageView.setTag(R.id.image_last_url, url);
    }

    //static initialize

    static {
        SgDisplayImageOptions displayImageOptions = new SgDisplayImageOptions();
        displayImageOptions.resetViewBeforeLoading(false);
        displayImageOptions.showImageOnFail(s_exceptionDrawable);
        displayImageOptions.showImageOnLoading(s_exceptionDrawable);
        s_displayImageOptions = displayImageOptions;
    }
}
