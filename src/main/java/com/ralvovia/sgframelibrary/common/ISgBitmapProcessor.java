/*
 * Marker interface adding nothing to Universal Image Loader's BitmapProcessor.
 */
package com.ralvovia.sgframelibrary.common;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public interface ISgBitmapProcessor extends BitmapProcessor{

}
