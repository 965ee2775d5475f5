package com.ralvovia.sgframelibrary.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

/**
 * @brief image loading helper
 */
public class SgImageLoaderUtil
{
    public static final String WEBP_CACHE_SHARED_PREFERENCE_NAME = "sg_imageloader_webp";
    public static final String WEBP_CACHE_TIME = "time";
    public static final String WEBP_CACHE_COUNTER = "number";
    /**
     * 172800000 ms = 2 x 24 x 3600 x 1000, which is two days.
     */
    public static final long WEBP_CACHE_EXPIRE_TIME_MAX = 172800000L;
    /**
     * Once the counter reaches this value, isPaused returns false until the two-day window has
     * passed.
     */
    public static final int WEBP_CACHE_COUNTER_MAX = 5;
    public static boolean sEnabled = false;

    /**
     * getInstance only ever creates a SgImageLoaderImpl, so this cast holds.
     */
    public static int getMinSideLength()
    {
        SgImageLoaderImpl imageLoader = (SgImageLoaderImpl)SgImageLoaderImpl.getInstance();
        return imageLoader.getMinSideLength();
    }

    /**
     * 同步加载图片。调用这个方法的线程将被阻塞。
     * @param uri                     Image URI
     * @param targetImageWidth        target width of the image; if less than 0, will not resize image
     * @param targetImageHeight       target height of the image; if less than 0, will not resize image
     * @param imageDisplayOptions     {@linkplain SgDisplayImageOptions Options} for image decoding and scaling
     * @return 加载到的图片。失败、取消或超时时返回null。
     */
    public static Bitmap loadImageSync(String uri,
                                       int targetImageWidth,
                                       int targetImageHeight,
                                       SgDisplayImageOptions imageDisplayOptions)
    {
        // Blocks the calling thread for up to 30 s. Returns null on failure, cancel or timeout.
        ISgImageLoader ImageLoader = SgImageLoaderImpl.getInstance();
        return ImageLoader.loadImageSync(uri, targetImageWidth, targetImageHeight, imageDisplayOptions);
    }

    /**
     * Must be called with a non-null context before loading, displaying, or using the webp
     * counter. Calling it again rebuilds the configuration.
     */
    public static void init(Context context, boolean debugLogs)
    {
        SgImageLoaderImpl imageLoader = (SgImageLoaderImpl) SgImageLoaderImpl.getInstance();
        imageLoader.init(context, debugLogs);
    }

    public static void cancelDisplayTask(ImageView imageView)
    {
        SgImageLoaderImpl.getInstance().cancelDisplayTask(imageView);
    }

    /**
     * @brief cancel display task
     * @param tag image uri
     */
    public static void cancelDisplayTask(String tag)
    {
        // Does nothing until init has recorded the screen size.
        SgImageLoaderImpl.getInstance().cancelDisplayTask(tag);
    }

    public static void loadImageOnlyCache(String url,
                                          int targetImageWidth,
                                          int targetImageHeight,
                                          SgDisplayImageOptions displayImageOptions,
                                          ISgImageLoadingListener imageLoadingListener)
    {
        SgImageLoaderImpl.getInstance().loadImageOnlyCache(url,
                targetImageWidth,
                targetImageHeight,
                displayImageOptions,
                imageLoadingListener);
    }

    public static void loadImage(String uri,
                                 int targetImageWidth,
                                 int targetImageHeight,
                                 SgDisplayImageOptions displayImageOptions,
                                 ISgImageLoadingListener loadingListener,
                                 ISgImageLoadingProgressListener progressListener)
    {
        SgImageLoaderImpl.getInstance().loadImage(uri,
                targetImageWidth,
                targetImageHeight,
                displayImageOptions,
                loadingListener,
                progressListener);
    }

    public static void displayImage(String uri,
                                    ImageView imageView,
                                    SgDisplayImageOptions displayImageOptions,
                                    ISgImageLoadingListener loadingListener)
    {
        SgImageLoaderImpl.getInstance().displayImage(uri, imageView, displayImageOptions, loadingListener);
    }

    public static void displayImage(String uri,
                                    ImageView imageView,
                                    SgDisplayImageOptions displayImageOptions,
                                    ISgImageLoadingListener loadingListener,
                                    ISgImageLoadingProgressListener progressListener)
    {
        SgImageLoaderImpl.getInstance().displayImage(uri, imageView, displayImageOptions, loadingListener, progressListener);
    }

    /**
     * @brief process uriSmall和uriBig
     * @param uriSmall small file path or online url, 大图从缓存加载失败时使用
     * @param uriBig big file path or online url
     * @param forNetWork 为true时直接加载uriBig，否则只从缓存中加载uriBig
     * @param imageView assigned image view
     * @param displayImageOptions image display options
     * @param imageLoadingListener image load listener
     * @param imageLoadingProgressListener  image progress load listener, 这个listener被调用在网络下载的过程中
     */
    public static void displayImage(String uriSmall,
                                    String uriBig,
                                    boolean forNetWork,
                                    ImageView imageView,
                                    SgDisplayImageOptions displayImageOptions,
                                    ISgImageLoadingListener imageLoadingListener,
                                    ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
        SgImageLoaderImpl.getInstance().displayImage(uriSmall,
                uriBig,
                forNetWork,
                imageView,
                displayImageOptions,
                imageLoadingListener,
                imageLoadingProgressListener);
    }

    /**
     * Forwards the list unchanged to the instance's preload.
     */
    public static void preload(List<String> listSpcUrl)
    {
        SgImageLoaderImpl imageLoader = (SgImageLoaderImpl) SgImageLoaderImpl.getInstance();
        imageLoader.preload(listSpcUrl);
    }

    /**
     * @brief get image loader
     * @return image loader
     */
    public static ISgImageLoader getImageLoader()
    {
        // Same shared instance used by all static helpers here.
        return SgImageLoaderImpl.getInstance();
    }

    /**
     * @brief get cached image file
     * @param url cached image uri
     * @return cached file, or null if there is no disk cache
     * @see File#exists()
     */
    public static File getCachedFile(String url)
    {
        return SgImageLoaderImpl.getInstance().getCachedFile(url);
    }

}
