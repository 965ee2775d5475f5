/*
 * Implements each ISgImageLoadingListener callback as a no-op, so a subclass can override only the
 * events it needs.
 */
package com.ralvovia.sgframelibrary.common;

import android.graphics.Bitmap;
import android.view.View;

public class SgSimpleImageLoadingListener implements ISgImageLoadingListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, SgFailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
