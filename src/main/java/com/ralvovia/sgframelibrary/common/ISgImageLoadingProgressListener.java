/*
 * Marker subtype of the library's progress listener, adding no methods.
 */
package com.ralvovia.sgframelibrary.common;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public interface ISgImageLoadingProgressListener extends
        ImageLoadingProgressListener {

}
