/*
 * Second marker over BitmapProcessor; SgDisplayImageOptions takes this type for processors.
 */
package com.ralvovia.sgframelibrary.common;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public interface SgBitmapProcessor extends BitmapProcessor{

}
