/*
 * Wraps the Universal Image Loader singleton behind ISgImageLoader as a lazily created singleton.
 * init sizes it to the screen and builds its configuration, after which display and load calls
 * convert SgDisplayImageOptions and ISgImageLoadingListener into library types and delegate.
 * Nested listeners adapt callbacks: one bridges library events to caller listeners, one blocks
 * loadImageSync until a result arrives, and one falls back from a cache-only large image to a
 * network load of a small one. A counter and timestamp in SharedPreferences limit webp decode
 * attempts within an expiry window. init must run before the context-using methods and
 * cancel-by-tag do their work.
 */
package com.ralvovia.sgframelibrary.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * @brief imageloader 实现类
 */
public class SgImageLoaderImpl implements ISgImageLoader
{
    /**
     * @brief constructor
     */
    private SgImageLoaderImpl()
    {
        // The library singleton is taken at construction; init fetches it again only if this field
        // is null.
        this._imageLoader = ImageLoader.getInstance();
    }

    /**
     * Reports the webpEnabled flag, not the library's own init state; this class sets that flag
     * only in its declaration, to true.
     */
    @Override
    public boolean isInited()
    {
        return this.webpEnabled;
    }

    /**
     * @brief 获取最短宽高 px
     * @return min height or width px
     */
    public int getMinSideLength()
    {
        // A positive cached value is returned at once, so the screen size is read only on the
        // first call. Example: after init on a 1080x1920 screen, min is 1080 and stays cached. If
        // called before init, the 1280 default is cached instead, and later calls keep returning
        // it even after init sets the screen size.
        if(this.minSideLength > 0)
            return this.minSideLength;
        
        final int defaultValue = 1280;
        this.minSideLength = defaultValue;
        final ImageSize imageSize = this._imageSize ;
        if(null == imageSize)
            return this.minSideLength;

        final int height = imageSize.getHeight();
        final int width = imageSize.getWidth();
        // Picks the smaller of the two sides; a zero or negative result leaves the 1280 default in
        // place.
        int min = height ;
        if(height > width)
            min = width;

        if(min > 0)
            this.minSideLength = min;

        return this.minSideLength;
    }

    /**
     * 获取imageloader单例
     * @return 单例，不存在时创建
     */
    protected static ISgImageLoader getInstance()
    {
        // Creation happens inside the class lock so concurrent first calls share one instance;
        // nothing here ever resets it.
        synchronized (SgImageLoaderImpl.class)
        {
            if (s_instance != null)
            {
                return s_instance;
            }

            if (s_instance == null)
            {
                s_instance = new SgImageLoaderImpl();
            }
        }

        return s_instance;
    }

    /**
     * 同步加载图片。调用这个方法的线程将被阻塞，最多等待30秒。
     *
     * @param uri                     Image URI
     * @param targetImageWidth        target width of the image; if less than 0, will not resize image
     * @param targetImageHeight       target height of the image; if less than 0, will not resize image
     * @param imageDisplayOptions     {@linkplain SgDisplayImageOptions Options} for image decoding and scaling
     * @return 加载到的图片。失败、取消或超时时返回null。
     */
    @Override
    public Bitmap loadImageSync(String uri,
                                int targetImageWidth,
                                int targetImageHeight,
                                SgDisplayImageOptions imageDisplayOptions)
    {
        // The variable starts closed; the listener opens it on completion, failure or
        // cancellation, which releases the block below.
        ConditionVariable conditionVariable = new ConditionVariable(false);
        InnerBitmapLoadingListener simpleImageLoadingListener = new InnerBitmapLoadingListener(this, conditionVariable);

        this.loadBitmap(uri,
                targetImageWidth,
                targetImageHeight,
                imageDisplayOptions,
                simpleImageLoadingListener);
        // Waits at most 30000 ms; if no completion arrived by then, the listener still holds null
        // and null is returned.
        conditionVariable.block(30000L);
        return simpleImageLoadingListener.getBitmap();
    }

    /**
     * @brief 获取缓存目录
     * @return cache directory
     */
    @Override
    public File getCacheDirectory()
    {
        // Returns null rather than failing when the library reports no disk cache.
        DiskCache diskCache = this._imageLoader.getDiskCache();
        return diskCache == null ? null : diskCache.getDirectory();
    }
    
    /**
     * @brief 取消display task
     * @param imageView imageView
     * */
    @Override
    public void cancelDisplayTask(ImageView imageView)
    {
        this._imageLoader.cancelDisplayTask(imageView);
    }

    /**
     * @brief cancel display task
     * @param tag image uri
     */
    @Override
    public void cancelDisplayTask(String tag)
    {
        // Before init there is no screen size, so the call does nothing. The NonViewAware built
        // from the tag and the screen size stands in for a view so the library can match the task
        // to cancel.
        if(null == this._imageSize)
            return;
        NonViewAware viewAware = new NonViewAware(tag, _imageSize, ViewScaleType.CROP);
        this._imageLoader.cancelDisplayTask(viewAware);
    }

    /**
     * @brief 仅从缓存中加载图片
     * @param uri image uri(online path or offline path)
     * @param targetImageWidth image width; if less than 0, will not resize image
     * @param targetImageHeight image height; if less than 0, will not resize image
     * @param displayImageOptions image display options
     * @param imageLoadingListener image load listener
     */
    @Override
    public void loadImageOnlyCache(String uri,
                                   int targetImageWidth,
                                   int targetImageHeight,
                                   SgDisplayImageOptions displayImageOptions,
                                   ISgImageLoadingListener imageLoadingListener)
    {
        // Null options are replaced with the simple defaults; onlyCache is then set on a new
        // instance so the caller's options object keeps its own setting.
        if(null == displayImageOptions)
        {
            displayImageOptions = SgDisplayImageOptions.createSimple();
        }
        SgDisplayImageOptions noNetworkOptions = new SgDisplayImageOptions(displayImageOptions);
        noNetworkOptions.onlyCache(true);
        this.loadBitmap(uri,
                targetImageWidth,
                targetImageHeight,
                noNetworkOptions,
                imageLoadingListener);
    }

    /**
     * @brief load image
     * @param uri image uri(online path or offline path)
     * @param targetImageWidth image width; if less than 0, will not resize image
     * @param targetImageHeight image height; if less than 0, will not resize image
     * @param displayImageOptions image display options
     * @param imageLoadingListener image load listener
     * @param imageLoadingProgressListener  image progress load listener, 在网络下载的过程中被调用
     */
    @Override
    public void loadImage(String uri,
                          int targetImageWidth,
                          int targetImageHeight,
                          SgDisplayImageOptions displayImageOptions,
                          ISgImageLoadingListener imageLoadingListener,
                          ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
        // A target size is passed only when both dimensions are zero or more; a negative value on
        // either side passes null and leaves sizing to the library.
        ImageSize targetSize = null ;
        if(targetImageWidth >= 0 && targetImageHeight >= 0)
            targetSize = new ImageSize(targetImageWidth , targetImageHeight);

        // Options and listener are converted to library types; the progress listener is handed
        // over as it is.
        this._imageLoader.loadImage(uri,
                targetSize,
                toDisplayImageOptions(displayImageOptions),
                toImageLoadingListener(imageLoadingListener),
                imageLoadingProgressListener);
    }

    /**
     * Delegates with no loading listener and no progress listener.
     */
    @Override
    public void displayImage(String uri,
                             ImageView imageView,
                             SgDisplayImageOptions displayImageOptions)
    {
        displayImage(uri, imageView, displayImageOptions, null, null);
    }

    /**
     * Delegates with no progress listener.
     */
    @Override
    public void displayImage(String uri,
                             ImageView imageView,
                             SgDisplayImageOptions displayImageOptions,
                             ISgImageLoadingListener imageLoadingListener)
    {
        displayImage(uri, imageView, displayImageOptions, imageLoadingListener, null);
    }

    @Override
    public void displayImage(String uri,
                             ImageView imageView,
                             SgDisplayImageOptions displayImageOptions,
                             ISgImageLoadingListener imageLoadingListener,
                             ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
        // The ImageView is wrapped so the library can read its size and set the result on it.
        ImageViewAware imageViewAware = new ImageViewAware(imageView);

        this._imageLoader.displayImage(uri,
                imageViewAware,
                toDisplayImageOptions(displayImageOptions),
                toImageLoadingListener(imageLoadingListener),
                imageLoadingProgressListener);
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
    @Override
    public void displayImage(String uriSmall,
                             String uriBig,
                             boolean forNetWork,
                             ImageView imageView,
                             SgDisplayImageOptions displayImageOptions,
                             ISgImageLoadingListener imageLoadingListener,
                             ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
        // Chooses by which uris are empty: both empty throws, exactly one present displays that
        // one, and both present uses forNetWork to pick a direct load of uriBig or a cache-first
        // attempt.
        if(TextUtils.isEmpty(uriSmall) && TextUtils.isEmpty(uriBig))
        {
            throw new IllegalArgumentException("UriSmall and UriBig cannot be null!");
        }
        else if(!TextUtils.isEmpty(uriSmall) && TextUtils.isEmpty(uriBig))
        {
            displayImage(uriSmall,
                    imageView,
                    displayImageOptions,
                    imageLoadingListener,
                    imageLoadingProgressListener);
        }
        else if(TextUtils.isEmpty(uriSmall) && !TextUtils.isEmpty(uriBig))
        {
            displayImage(uriBig,
                    imageView,
                    displayImageOptions,
                    imageLoadingListener,
                    imageLoadingProgressListener);
        }
        else
        {
            if(forNetWork)
            {
                displayImage(uriBig,
                        imageView,
                        displayImageOptions,
                        imageLoadingListener,
                        imageLoadingProgressListener);
            }
            else
            {
                // Cache-first path: uriBig is tried from cache only, with a copy of the options
                // whose failure image is cleared, so a miss draws no failure image before the
                // fallback. The original options, failure image included, go to
                // NetImageLoadingListener, which displays uriSmall through the normal load on
                // failure.
                SgDisplayImageOptions options = displayImageOptions;
                if(null == options)
                    options = SgDisplayImageOptions.createSimple();

                SgDisplayImageOptions imageOptions = new SgDisplayImageOptions(options);
                imageOptions.showImageOnFail(null).showImageOnFail(0);

                // The caller's listeners are not given to the cache attempt directly;
                // NetImageLoadingListener forwards that attempt's completion and cancellation, and
                // after a failure the caller receives the events of the uriSmall load.
                NetImageLoadingListener netImageLoadingListener = new NetImageLoadingListener (this,
                        uriSmall,
                        options,
                        imageLoadingListener,
                        imageLoadingProgressListener);

                displayImageWithInCache(uriBig,
                        imageView,
                        imageOptions,
                        netImageLoadingListener);
            }
        }
    }

    /**
     * @brief get cached image file
     * @param uri cached image uri
     * @return cached file, or null if there is no disk cache
     * @see File#exists()
     */
    @Override
    public File getCachedFile(String uri)
    {
        // The lookup goes through the disk cache's file naming, which init configures as an MD5 of
        // the uri.
        DiskCache diskCache = this._imageLoader.getDiskCache();
        return diskCache == null ? null : diskCache.get(uri);
    }

    /**
     * @brief 仅从缓存中加载图片并显示在imageView上
     * @param uriSmall file path or online url
     * @param imageView assigned image view
     * @param displayImageOptions image options
     * @param imageLoadingListener image loading imageLoadingListener
     */
    @Override
    public void displayImageWithInCache(String uriSmall,
                                        ImageView imageView,
                                        SgDisplayImageOptions displayImageOptions,
                                        ISgImageLoadingListener imageLoadingListener)
    {
        // The copy is made after null defaulting so onlyCache never touches the caller's object;
        // the display then uses the four-argument overload with no progress listener.
        SgDisplayImageOptions options = displayImageOptions;
        if(null == options)
            options = SgDisplayImageOptions.createSimple();

        SgDisplayImageOptions noNetworkOptions = new SgDisplayImageOptions(options);
        noNetworkOptions.onlyCache(true);

        displayImage(uriSmall,
                imageView,
                noNetworkOptions,
                imageLoadingListener);
    }


    /**
     * 判断是否还可以尝试解码webp
     * @return  尝试次数未达到上限或已过期时返回true，否则返回false
     */
    @Override
    public boolean isPaused()
    {
        // Needs init to have stored a context. Defaults to true, so a counter below
        // WEBP_CACHE_COUNTER_MAX allows another attempt. At the limit the window runs from the
        // last recorded time: with a limit of 5 and an expiry of 172800000 ms, an older stored
        // time resets the counter to 1 with a fresh time and returns true, while a newer one
        // returns false.
        boolean result = true;

        SharedPreferences sharedPreferences = _context.getSharedPreferences(SgImageLoaderUtil.WEBP_CACHE_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        int number = sharedPreferences.getInt(SgImageLoaderUtil.WEBP_CACHE_COUNTER, 0);
        if(number >= SgImageLoaderUtil.WEBP_CACHE_COUNTER_MAX)
        {
            long time = sharedPreferences.getLong(SgImageLoaderUtil.WEBP_CACHE_TIME, 0);
            long diff = System.currentTimeMillis() - time;
            if(diff > SgImageLoaderUtil.WEBP_CACHE_EXPIRE_TIME_MAX)
            {
                sharedPreferences.edit()
                                 .putInt(SgImageLoaderUtil.WEBP_CACHE_COUNTER, 1)
                                 .putLong(SgImageLoaderUtil.WEBP_CACHE_TIME, System.currentTimeMillis())
                                 .commit();
            }
            else
            {
                //2天内已达到最大尝试次数，不再尝试
                result = false;
            }
        }
        return result;
    }

    /**
     * @brief 初始化image loader
     * @param context context
     * @param debugLogs 是否允许log
     */
    protected void init(Context context,
                        boolean debugLogs)
    {
        // A null context leaves everything unchanged, including any earlier context and
        // configuration.
        if (context == null)
            return;

        _context = context;

        if (this._imageLoader == null)
        {
            this._imageLoader = ImageLoader.getInstance();
        }

        // Any exception while building or applying the configuration is swallowed, leaving the
        // loader in whatever state it reached.
        try
        {
            // The screen size in pixels is kept for getMinSideLength and for cancelDisplayTask by
            // tag.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            this._imageSize = new ImageSize(metrics.widthPixels,
                    metrics.heightPixels);

            // Configures four worker threads at priority NORM_PRIORITY - 2 (3), one cached size
            // per image in memory, MD5-derived disk file names, and LIFO order so the newest
            // requests run first.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            builder.threadPriority(Thread.NORM_PRIORITY - 2);
            builder.threadPoolSize(4);
            builder.denyCacheImageMultipleSizesInMemory();
            Md5FileNameGenerator imageLoaderFileNameGenerator = new Md5FileNameGenerator();
            builder.diskCacheFileNameGenerator(imageLoaderFileNameGenerator);
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);

            if (debugLogs)
            {
                builder.writeDebugLogs();
            }
            // The library ignores init on an already initialised loader, so any earlier
            // configuration is destroyed first to let this one apply.
            if (this._imageLoader.isInited())
            {
                this._imageLoader.destroy();
            }

            ImageLoaderConfiguration imageLoaderConfiguration = builder.build();
            this._imageLoader.init(imageLoaderConfiguration);
        }
        catch (Exception e)
        {
        }
    }

    protected void preload(List<String> spcUrls)
    {

    }

    /**
     * 记录webp解码
     */
    public void recordWebpUsage()
    {
        // Needs init to have stored a context. Below the limit each call adds one and stamps the
        // current time, so the expiry window counts from the latest use; a counter of 3 becomes 4.
        // At the limit nothing changes until the stored time is more than
        // WEBP_CACHE_EXPIRE_TIME_MAX old, and then the counter restarts at 1.
        final SharedPreferences sf = _context.getSharedPreferences(SgImageLoaderUtil.WEBP_CACHE_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        int number = sf.getInt(SgImageLoaderUtil.WEBP_CACHE_COUNTER, 0);
        if(number < SgImageLoaderUtil.WEBP_CACHE_COUNTER_MAX)
        {
            sf.edit()
                    .putInt(SgImageLoaderUtil.WEBP_CACHE_COUNTER, number + 1)
                    .putLong(SgImageLoaderUtil.WEBP_CACHE_TIME, System.currentTimeMillis())
                    .commit();
        }
        else
        {
            //已达到最大次数，过期后重新计数
            long time = sf.getLong(SgImageLoaderUtil.WEBP_CACHE_TIME, 0);
            long diff = System.currentTimeMillis() - time;
            if(diff > SgImageLoaderUtil.WEBP_CACHE_EXPIRE_TIME_MAX)
            {
                sf.edit()
                        .putInt(SgImageLoaderUtil.WEBP_CACHE_COUNTER, 1)
                        .putLong(SgImageLoaderUtil.WEBP_CACHE_TIME, System.currentTimeMillis())
                        .commit();
            }
        }
    }
    
    /**
     * @brief 清除磁盘缓存
     */
    protected void clearDiskCache()
    {
        // Failures from the library are swallowed, so callers see no exception.
        try
        {
            this._imageLoader.clearDiskCache();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * @brief 清除内存缓存
     */
    protected void clearMemoryCache()
    {
        // Failures from the library are swallowed, so callers see no exception.
        try
        {
            this._imageLoader.clearMemoryCache();
        }
        catch (Exception e)
        {
        }
    }

    protected void destroy()
    {
        // Memory is cleared before the library is destroyed; after this, init must run again
        // before further loads. Exceptions are swallowed.
        try
        {
            clearMemoryCache();
            this._imageLoader.destroy();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * @brief pause
     */
    protected void pause()
    {
        // New load and display tasks wait until resume; tasks already running continue.
        this._imageLoader.pause();
    }

    /**
     * @brief resume
     */
    protected void resume()
    {
        // Lets tasks held back by pause proceed.
        this._imageLoader.resume();
    }

    /**
     * @brief SgDisplayImageOptions to DisplayImageOptions
     * @param displayImageOptions SgDisplayImageOptions instance
     * @return DisplayImageOptions instance
     */
    private static DisplayImageOptions toDisplayImageOptions(SgDisplayImageOptions displayImageOptions)
    {
        DisplayImageOptions displayImageOptions2 = null;
        // Null options become the simple defaults, so the library always receives an options
        // object.
        if (displayImageOptions == null)
        {
            displayImageOptions = SgDisplayImageOptions.createSimple();
        }

        displayImageOptions2 = displayImageOptions.toDisplayImageOptions();

        return displayImageOptions2;
    }

    /**
     * @brief ISgImageLoadingListener to ImageLoadingListener
     * @param imageLoadingListener ISgImageLoadingListener instance
     * @return ImageLoadingListener instance
     */
    private ImageLoadingListener toImageLoadingListener(ISgImageLoadingListener imageLoadingListener)
    {
        // A null listener is passed to the library as null; otherwise its events are adapted by
        // SgImageLoadingListenerImpl.
        return imageLoadingListener == null ? null : new SgImageLoadingListenerImpl(this, imageLoadingListener);
    }

    /**
     * @brief 加载图片，不监听进度
     * @param uri image uri
     * @param targetImageWidth image width
     * @param targetImageHeight image height
     * @param displayImageOptions option
     * @param imageLoadingListener loading imageLoadingListener
     */
    private void loadBitmap(String uri,
                            int targetImageWidth,
                            int targetImageHeight,
                            SgDisplayImageOptions displayImageOptions,
                            ISgImageLoadingListener imageLoadingListener)
    {
        // Fixes the progress listener to null; the synchronous and cache-only loads go through
        // here.
        loadImage(uri,
                targetImageWidth,
                targetImageHeight,
                displayImageOptions,
                imageLoadingListener,
                null);
    }

    /**
     * Used by loadImageSync: each terminal event opens the shared ConditionVariable, and the start
     * event is ignored.
     */
    static class InnerBitmapLoadingListener extends SimpleBitmapLoadingListener
    {
        SgImageLoaderImpl _imageloaderImpl;

        ConditionVariable _conditionVariable;

        InnerBitmapLoadingListener(SgImageLoaderImpl imageloaderImpl, ConditionVariable conditionVariable)
        {
            this._imageloaderImpl = imageloaderImpl;
            this._conditionVariable = conditionVariable;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
            this._conditionVariable.open();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, SgFailReason failReason)
        {
            this._conditionVariable.open();
        }

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // The bitmap is stored before the variable opens, so the unblocked thread reads it
            // through getBitmap.
            super.onLoadingComplete(imageUri, view, loadedImage);
            this._conditionVariable.open();
        }

    }

    /**
     * Listener for the cache-only attempt at uriBig; _url holds uriSmall, and the other fields
     * hold the caller's options and listeners, which are reused for the fallback.
     */
    public static class NetImageLoadingListener implements ISgImageLoadingListener
    {
        SgImageLoaderImpl _loader;
        private String _url;
        private SgDisplayImageOptions _displayImageOptions;

        private ISgImageLoadingListener _imageLoadingListener;
        private ISgImageLoadingProgressListener _imageLoadingProgressListener;

        NetImageLoadingListener(SgImageLoaderImpl loader,
                String url, SgDisplayImageOptions displayImageOptions,
                ISgImageLoadingListener imageLoadingListener,
                ISgImageLoadingProgressListener imageLoadingProgressListener)
        {
            this._loader = loader;
            this._url = url;
            this._displayImageOptions = displayImageOptions;
            this._imageLoadingListener = imageLoadingListener;
            this._imageLoadingProgressListener = imageLoadingProgressListener;
        }

        /**
         * The start of the cache attempt is not forwarded to the caller.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, SgFailReason failReason)
        {
            // The view may be null, in which case no fallback runs and the caller's listener hears
            // nothing of the failure. Otherwise uriSmall is displayed on it with the caller's
            // original options and listeners, so the caller sees that load's events in place of
            // this failure.
            ImageView imageView = (ImageView) view;
            if (imageView != null) {
                this._loader.displayImage(
                    this._url,
                    imageView,
                    this._displayImageOptions,
                    this._imageLoadingListener,
                    this._imageLoadingProgressListener);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // Completion and cancellation are passed on only when the caller gave a listener.
            if (this._imageLoadingListener != null)
                this._imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
            if (this._imageLoadingListener != null)
                this._imageLoadingListener.onLoadingCancelled(imageUri, view);
        }

    }

    /**
     * Adapts a library ImageLoadingListener to ISgImageLoadingListener. Every event is forwarded,
     * a failure with its type and cause.
     */
    static class SgImageLoadingListenerImpl implements ImageLoadingListener
    {
        SgImageLoaderImpl _imageLoaderImpl;

        ISgImageLoadingListener _imageLoadingListener;

        SgImageLoadingListenerImpl(SgImageLoaderImpl imageLoaderImpl,
                ISgImageLoadingListener imageLoadingListener)
        {
            this._imageLoaderImpl = imageLoaderImpl;
            this._imageLoadingListener = imageLoadingListener;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
            // No null check is needed, since toImageLoadingListener never wraps a null listener.
            this._imageLoadingListener.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            // Maps the library failure type by enum constant name, so SgFailType needs a constant
            // for each name the library can report; valueOf throws IllegalArgumentException
            // otherwise. The cause is passed unchanged.
            this._imageLoadingListener.onLoadingFailed(imageUri, view,
                    new SgFailReason(SgFailType.valueOf(failReason.getType().name()), failReason.getCause()));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            this._imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
            this._imageLoadingListener.onLoadingCancelled(imageUri, view);
        }

    }

    /**
     * Keeps the most recently completed bitmap; getBitmap returns null until onLoadingComplete
     * runs.
     */
    static class SimpleBitmapLoadingListener extends SgSimpleImageLoadingListener
    {
        private Bitmap _bitmap ;

        public Bitmap getBitmap()
        {
            return _bitmap;
        }

        public SimpleBitmapLoadingListener()
        {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            this._bitmap = loadedImage ;
        }

    }

    /**
     * Zero means not computed yet; getMinSideLength fills it on its first call.
     */
    private int minSideLength = 0;
    protected boolean webpEnabled = true;
    /**
     * Set by init and used to open the SharedPreferences holding the webp counter.
     */
    private Context _context ;
    private ImageLoader _imageLoader ;
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static ISgImageLoader s_instance ;
    /**
     * Screen width and height in pixels from init; null before init.
     */
    private ImageSize _imageSize ;
}
