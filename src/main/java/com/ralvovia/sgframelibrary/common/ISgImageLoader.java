/*
 * Contract for the image loading service, expressed only in this library's own option and listener
 * types plus platform types. The displayImage overloads grow from a URI, view and options up to a
 * tag, a network flag and both listeners. Other methods load without a view, load synchronously,
 * cancel work, and query pause state and the disk cache.
 */
package com.ralvovia.sgframelibrary.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

public interface ISgImageLoader {
	
	
	void displayImage(String uri, ImageView imageView,
			SgDisplayImageOptions options);

	void displayImage(String uri, ImageView imageView,
			SgDisplayImageOptions options, ISgImageLoadingListener listener);

	void displayImage(String uri, ImageView imageView,
			SgDisplayImageOptions options, ISgImageLoadingListener listener,
			ISgImageLoadingProgressListener progressListener);

	/**
	 * Widest displayImage form; each shorter overload takes a subset of these parameters.
	 */
	void displayImage(String uri, String imgTag, boolean isLoadNetImg,
			ImageView imageView, SgDisplayImageOptions options,
			ISgImageLoadingListener listener,
			ISgImageLoadingProgressListener progressListener);
	
	/**
	 * Cancellation can target either a view or a URI.
	 */
	void cancelDisplayTask(ImageView imageView);

	void cancelDisplayTask(String uri);
	
	boolean isInited();
	
	void loadImage(String uri, int imageWidth, int imageHeight,
			SgDisplayImageOptions options, ISgImageLoadingListener listener,
			ISgImageLoadingProgressListener progressListener);
	
	
	void loadImageOnlyCache(String uri, int imageWidth, int imageHeight,
			SgDisplayImageOptions options, ISgImageLoadingListener listener);
	
	

	void displayImageWithInCache(String uri,
			ImageView imageView, SgDisplayImageOptions options,
			ISgImageLoadingListener listener);
	
	Bitmap loadImageSync(String url, int width, int height, SgDisplayImageOptions options);

	File getCacheDirectory();

    boolean isPaused();

    File getCachedFile(String imgUrl);
}
