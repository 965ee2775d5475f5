/*
 * Callback that shows a bitmap in an ImageView, given an int load-source code.
 */
package com.ralvovia.sgframelibrary.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ISgBitmapDisplayer {

	void display(Bitmap bitmap, ImageView imageView, int loadedFrom);
}
