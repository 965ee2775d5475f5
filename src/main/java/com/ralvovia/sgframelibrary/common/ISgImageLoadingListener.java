package com.ralvovia.sgframelibrary.common;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Has the same four callbacks as Universal Image Loader's ImageLoadingListener, but failures
 * arrive as SgFailReason. Exactly which callback fires for a given load depends on the loader in
 * use.
 */
public interface ISgImageLoadingListener {
	
	    /**
	     * Is called when image loading task was started
	     *
	     * @param imageUri Image URI
	     * @param view     View for image
	     */
	    void onLoadingStarted(String imageUri, View view);

	    /**
	     * Is called when an error was occurred during image loading
	     *
	     * @param imageUri  Image URI
	     * @param view      View for image
	     * @param failReason {@linkplain SgFailReason The reason} why image loading has failed
	     */
	    void onLoadingFailed(final String imageUri, View view, final SgFailReason failReason);

	    /**
	     * Is called when image is loaded successfully
	     *
	     * @param imageUri   Image URI
	     * @param view       View for image
	     * @param loadedImage Bitmap of loaded image
	     */
	    void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage);

	    /**
	     * Is called when image loading task was cancelled<br>
	     *
	     * @param imageUri Image URI
	     * @param view     View for image
	     */
	    void onLoadingCancelled(final String imageUri, final View view);

	 

}
