/*
 * Keeps one shared set of image options, with a placeholder drawable built from the app name for
 * loading and failure, and a helper that loads a URL into an ImageView with a three-second
 * fade-in. The view remembers its last URL in a tag, so a repeat call with the same URL is skipped
 * unless the library's status tag on the view equals 3.
 */
package com.calrevel.calrevel.home;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.common.SgDisplayImageOptions;
import com.ralvovia.sgframelibrary.common.SgExceptionDrawable;
import com.ralvovia.sgframelibrary.common.SgImageUtils;

public class HomeUnits {

	private static Drawable s_placeholderDrawable =
			new SgExceptionDrawable(
					SgConfig.getInstance().getAppName());


	public static SgDisplayImageOptions s_displayImageOptions;

	static {
		SgDisplayImageOptions displayImageOptions = new SgDisplayImageOptions();
		displayImageOptions.resetViewBeforeLoading(false);
		displayImageOptions.showImageOnFail(s_placeholderDrawable);
		displayImageOptions.showImageOnLoading(s_placeholderDrawable);
		s_displayImageOptions = displayImageOptions;
	}

	public static void displayImage(ImageView imageView, String url,
			boolean mustFade) {
		SgDisplayImageOptions displayImageOptions;

		displayImageOptions = s_displayImageOptions;

		// RGB_565 stores two bytes per pixel and no alpha channel.
		displayImageOptions = displayImageOptions.bitmapConfig(Bitmap.Config.RGB_565);

		Object object = imageView.getTag(R.id.image_last_url);

		// Same url as last time: only reload when the previous load is in status 3
		if (object != null && url != null && url.equals(object)) {
			Object tag = imageView.getTag(SgImageUtils.STATUS_TAG);

			if (tag == null) {
				return;
			}

			if (!Integer.valueOf(3).equals(tag)) {
				return;
			}
		}

		// The first load on a view, which has no last-URL tag yet, passes null options and true;
		// later loads use the shared options and false.
		if (object == null) {
			SgImageUtils.displayImage(url, imageView, null, true);
		} else {
			SgImageUtils.displayImage(url, imageView, displayImageOptions,
					false);
		}

		AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
		an.setDuration(3000);
		imageView.startAnimation(an);
		imageView.setTag(R.id.image_last_url, url);
	}
}
