/*
 * Shows a bitmap in an ImageView and, depending on where the image came from, fades it in from
 * transparent to opaque with a decelerating curve. The public constructor turns the fade on for
 * every source, and the private one stores one flag per source, which display checks on each call.
 * The duration field is public and SgFrescoUtils also reads it when it builds a Fresco hierarchy.
 */
package com.ralvovia.sgframelibrary.common;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * {@link ISgBitmapDisplayer} 作用就是做动画显示图片
 */
public class SgFadeInBitmapDisplayer implements ISgBitmapDisplayer {
    /**执行动画的时间*/
    public int _durationMillis;

    /**如果图片是内存里面拿到的，是否需要做一次动画*/
    private boolean _animateFromMemoryCache;
    /**如果图片是硬盘里面拿到的，是否需要做一次动画*/
    private boolean _animateFromDisk;
    /**如果图片是网络上拿到的，是否需要做一次动画*/
    private boolean _animateFromNetwork;


    /**
     * @param durationMillis                    动画执行时间
     */
    public SgFadeInBitmapDisplayer(int durationMillis) {
        // Enables the fade for memory, disk and network alike, so every recognised source
        // animates.
        this(durationMillis, true, true, true);
    }

    /**
     * @param durationMillis         动画执行时间
     * @param animateFromMemoryCache 如果图片是内存里面拿到的，是否需要做一次动画
     * @param animateFromDisk        如果图片是硬盘里面拿到的，是否需要做一次动画
     * @param animateFromNetwork     如果图片是网络上拿到的，是否需要做一次动画
     */
    private SgFadeInBitmapDisplayer(int durationMillis, boolean animateFromMemoryCache, boolean animateFromDisk,
                                    boolean animateFromNetwork) {
        this._durationMillis = durationMillis;
        this._animateFromMemoryCache = animateFromMemoryCache;
        this._animateFromDisk = animateFromDisk;
        this._animateFromNetwork = animateFromNetwork;
    }

    /**
     * @param bitmap 需要显示的位图
     * @param imageAware 需要显示的View
     * @param loadedFrom 表示图片获取的地点，内存里面(0)，硬盘里面(1)，网络上面(2)
     */
    @Override
    public void display(Bitmap bitmap, ImageView imageAware, int loadedFrom) {
        // With a null view nothing happens, and the bitmap is not set either.
        if(imageAware != null) {
            imageAware.setImageBitmap(bitmap);
            // The bitmap is set first, so the fade runs over the new image; a loadedFrom outside 0
            // to 2, such as 3, matches no branch and the image appears at once without animation.
            if ((_animateFromMemoryCache && loadedFrom == 0) ||
                    (_animateFromDisk && loadedFrom == 1) ||
                    (_animateFromNetwork && loadedFrom == 2)) {
                AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
                // For example, 300 makes alpha rise from 0 to 1 over 300 ms, quickly at first and
                // slowing near the end.
                fadeAnim.setDuration(_durationMillis);
                DecelerateInterpolator interpolator = new DecelerateInterpolator();
                fadeAnim.setInterpolator(interpolator);
                imageAware.startAnimation(fadeAnim);

            }
        }
    }
}
