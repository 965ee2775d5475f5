/*
 * Loads and displays images through one static entry point. Most loadImage and displayImage
 * overloads fill in defaults and funnel into a few full-argument methods, which send
 * SimpleDraweeView targets to SgFrescoUtils and other views to SgImageLoaderUtil. Each full
 * display call first marks the view LOADING under STATUS_TAG and wraps the caller's listener in
 * ImageLoadingListener. That wrapper later rewrites the tag to SUCCESS or FAILED, so the view
 * carries its own load state. The shared isUseFresco flag picks the path on every call, and bitmap
 * helpers plus a long-press retry listener pair sit alongside.
 */
package com.ralvovia.sgframelibrary.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvovia.sgframelibrary.R;
import com.ralvovia.sgframelibrary.SgConfig;

import java.io.File;

/**
 * 加载图片
 * <ol>
 * <li>借助于SgExceptionDrawable 实现图片加载失败的异常处理</li>
 * </ol>
 *
 */
public class SgImageUtils
{
    private static final String TAG = "SgImageUtils";
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;
    /**
     * Key for the per-view load status stored with View.setTag(int, Object). That keyed-tag API
     * rejects keys that are not application resource ids, so the static block fills it from R.id
     * instead of leaving it at 0.
     */
    public static int STATUS_TAG = 0;
    static
    {
        STATUS_TAG = R.id.sgImageLoader_status_tag;
    }
    /**
     * Read on every full displayImage call, so changing it at run time changes the path of later
     * calls. Even when it is true, only SimpleDraweeView targets take the Fresco path.
     */
    public static boolean isUseFresco = isUseFacebookFresco(); //是否使用Facebook Fresco显示图片
    /**
     * 是否使用Facebook Fresco显示图片
     * @return
     */
    public static boolean isUseFacebookFresco()
    {
        return true;
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param width 加载图片期望的大小
     * @param height
     * @param displayImageOptions 加载图片的配置
     * @param imageLoadingListener 加载图片状态监听器
     */
    public static void loadImage(String url, int width, int height, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener)
    {
        // Delegates with no progress listener. The call flows through the six-argument overload
        // into the full seven-argument one.
        loadImage(url, width, height, displayImageOptions, imageLoadingListener, null);
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param width 加载图片期望的大小
     * @param height
     * @param displayImageOptions 加载图片的配置
     * @param imageLoadingListener 加载图片状态监听器
     * @param imageLoadingProgressListener 加载图片进度监听器
     */
    public static void loadImage(String url, int width, int height, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener, ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
        // Passes a null ImageView, so this load is not tied to any view.
        loadImage(url, null, width, height, displayImageOptions, imageLoadingListener, null);
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param imageView 加载图片需要显示的目标imagview
     * @param width 加载图片期望的大小
     * @param height
     * @param displayImageOptions 加载图片的配置
     * @param imageLoadingListener 加载图片状态监听器
     * @param imageLoadingProgressListener 加载图片进度监听器
     */
    public static void loadImage(String url, ImageView imageView, int width, int height, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener, ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
    	// A null or empty url returns at once, and the listener gets no callback.
    	if(TextUtils.isEmpty(url)) return;
    	// A missing options object is replaced so that setReportListener below always has a
    	// target.
    	if(displayImageOptions == null)
    		displayImageOptions = new SgDisplayImageOptions();
    	// The report listener installed here has an empty body, so any report raised for this load
    	// is dropped.
    	displayImageOptions.setReportListener(new ISgImageReportListener()
		{
			@Override
			public void onImageReport(String imageUrl, int imageWidth, int imageHeight, int errorCode, long netDownloadTimes, long allLoadImageTimes)
			{	
			}
		});
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param imageView 加载图片需要显示的目标imagview
     * @param imageLoadingListener 加载图片状态监听器
     */
    public static void loadImage(String url, ImageView imageView, ISgImageLoadingListener imageLoadingListener)
    {
    	// Passes width and height 0 and null options as the defaults.
    	loadImage(url, imageView, 0, 0, null, imageLoadingListener, null);
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param width 加载图片期望的大小
     * @param height
     * @param imageLoadingListener
     */
    public static void loadImage(String url, int width, int height, ISgImageLoadingListener imageLoadingListener)
    {
    	loadImage(url, width, height, null, imageLoadingListener, null);
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param displayImageOptions 加载图片的配置
     * @param imageLoadingListener 加载图片状态监听器
     * @param imageLoadingProgressListener 加载图片进度监听器
     */
    public static void loadImage(String url, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener, ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
    	loadImage(url, 0, 0, displayImageOptions, imageLoadingListener, null);
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param displayImageOptions 加载图片的配置
     * @param imageLoadingListener 加载图片状态监听器
     */
    public static void loadImage(String url, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener)
    {
    	loadImage(url, 0, 0, displayImageOptions, imageLoadingListener, null);
    }
    /**
     * 加载图片
     * @param url 图片url
     * @param imageLoadingListener 加载图片状态监听器
     */
    public static void loadImage(String url, ISgImageLoadingListener imageLoadingListener)
    {
    	loadImage(url, 0, 0, null, imageLoadingListener, null);
    }
    /**
     * 显示图片
     * @param url
     * @param imageView
     */
    public static void displayImage(String url, ImageView imageView)
    {
        displayImage(url, imageView, null, null, null);
    }
    /**
     * 显示图片
     * @param url
     * @param imageView
     * @param imageLoadingListener 加载图片状态监听器
     */
    public static void displayImage(String url, ImageView imageView, ISgImageLoadingListener imageLoadingListener)
    {
        displayImage(url, imageView, null, imageLoadingListener, null);
    }
    /**
     * 显示图片
     * @param url
     * @param imageView
     * @param sgDisplayImageOptions
     */
    public static void displayImage(String url, ImageView imageView, SgDisplayImageOptions sgDisplayImageOptions)
    {
    	displayImage(url, imageView, sgDisplayImageOptions, null, null);
    }
    /**
     * 显示图片
     * @param url
     * @param imageView
     * @param sgDisplayImageOptions
     * @param imageLoadingListener
     */
    public static void displayImage(String url, ImageView imageView, SgDisplayImageOptions sgDisplayImageOptions, ISgImageLoadingListener imageLoadingListener)
    {
    	displayImage(url, imageView, sgDisplayImageOptions, imageLoadingListener, null);
    }
    /**
     * 显示图片
     * @param url
     * @param imageView
     * @param sgDisplayImageOptions
     * @param imageLoadingListener
     * @param imageLoadingProgressListener
     */
    public static void displayImage(String url, ImageView imageView, SgDisplayImageOptions sgDisplayImageOptions, ISgImageLoadingListener imageLoadingListener, ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
    	displayImage(url, imageView, sgDisplayImageOptions, true, imageLoadingListener, imageLoadingProgressListener);
    }
    /**
     * 显示图片
     * @param url
     * @param imageView
     * @param sgDisplayImageOptions
     * @param hasDefaultImage 是否显示默认图像
     */
    public static void displayImage(String url, ImageView imageView, SgDisplayImageOptions sgDisplayImageOptions, boolean hasDefaultImage)
    {
    	displayImage(url, imageView, sgDisplayImageOptions, hasDefaultImage, null, null);
    }
    /**
     * 显示图片
     * @param url
     * @param imageView
     * @param sgDisplayImageOptions
     * @param hasDefaultImage 是否显示默认图片
     * @param imageLoadingListener 加载图片异步监听器
     * @param imageLoadingProgressListener
     */
    public static void displayImage(String url, ImageView imageView, SgDisplayImageOptions sgDisplayImageOptions, boolean hasDefaultImage, ISgImageLoadingListener imageLoadingListener, ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
		// Without a view and a non-empty url nothing happens, not even the status tag.
		if(imageView == null || TextUtils.isEmpty(url))
			return;
    	// Marked LOADING before any loader starts. The wrapper below moves it to SUCCESS or
    	// FAILED, and a cancelled load leaves it at LOADING.
    	imageView.setTag(STATUS_TAG, STATUS_LOADING); //使用图片显示状态tag显示
    	ImageLoadingListener imageLoadingListener1 = new ImageLoadingListener(imageLoadingListener); //包装监听器,给图片加入状态
    	
        // The settings below go into a fresh options object filled from the caller's through
        // cloneFrom, not into the caller's own instance. cloneFrom receives null when the caller
        // passed no options.
        SgDisplayImageOptions displayImageOptions2 = SgDisplayImageOptions.createSimple();
        displayImageOptions2.cloneFrom(sgDisplayImageOptions);
        
        // With no caller options there is no report listener, and null is what gets set on the
        // copy.
        ISgImageReportListener li = sgDisplayImageOptions==null ? null : sgDisplayImageOptions.getImageReportListener(); //内部加载图片资源url报告回调
    	InnerImageReportListener innerListener = new InnerImageReportListener(li);
    	displayImageOptions2.setReportListener(li);
    	// The Fresco branch returns here, so the exception drawable and placeholder logic below
    	// apply only to plain ImageView targets. hasDefaultImage is handed on for SgFrescoUtils to
    	// apply.
    	if(isUseFresco && imageView instanceof SimpleDraweeView) //全部用facebook's fresco
    	{
    		SgFrescoUtils.displayImage(url, (SimpleDraweeView)imageView, displayImageOptions2, hasDefaultImage, imageLoadingListener1);
    		return;
    	}
    	
        // Placeholder built from the app name in SgConfig. It serves as the initial image and,
        // when hasDefaultImage is set, as the loading and failure image.
        final SgExceptionDrawable exceptionDrawable = new SgExceptionDrawable(SgConfig.getInstance().getAppName()); //图片异常处理图像
        // isCheckDefault is consulted only when the caller gave options. The placeholder is set
        // only on an empty view, so an image already showing stays until the new one arrives.
        if(imageView != null && sgDisplayImageOptions != null && sgDisplayImageOptions.isCheckDefault())
        {
        	Drawable drawable = imageView.getDrawable();
        	if(drawable == null)
        		imageView.setImageDrawable(exceptionDrawable); //设置默认图片
        }
        
        // The overloads without a hasDefaultImage argument pass true, so this is the usual path.
        if(hasDefaultImage) //必须要有默认图片,在图片下载的非完成状态下显示
    	{
    		// Another fresh copy receives the placeholder as both the failure and the loading
    		// image, on top of the settings copied so far.
    		displayImageOptions2 = SgDisplayImageOptions.createSimple().cloneFrom(displayImageOptions2);
    		displayImageOptions2.showImageOnFail(exceptionDrawable).showImageOnLoading(exceptionDrawable);
    	}
    	// The wrapper listener goes to the loader, so its callbacks update the status tag. The
    	// progress listener is passed unwrapped.
    	SgImageLoaderUtil.displayImage(url, imageView, displayImageOptions2, imageLoadingListener1, imageLoadingProgressListener);
    	return;
    }
    /**
     * 显示图片
     * @param url
     * @param key
     * @param flag
     * @param imageView
     * @param displayImageOptions
     * @param imageLoadingListener
     * @param imageLoadingProgressListener
     */
    public static void displayImage(String url, String key, boolean flag, ImageView imageView, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener, ISgImageLoadingProgressListener imageLoadingProgressListener)
    {
    	// Passes key and flag straight through, without the status tag, the null checks or the
    	// listener wrapping of the main overload.
    	SgImageLoaderUtil.displayImage(url, key, flag, imageView, displayImageOptions, imageLoadingListener, imageLoadingProgressListener);
    }
    /**
     * 只从缓存显示图片
     * @param url
     * @param imageView
     * @param displayImageOptions
     * @param imageLoadingListener
     */
    public static void displayImageOnlyCache(String url, ImageView imageView, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener)
    {
    	// Delegates to the four-argument SgImageLoaderUtil.displayImage, again with no status tag
    	// and no listener wrapping.
    	SgImageLoaderUtil.displayImage(url, imageView, displayImageOptions, imageLoadingListener);
    }
    /**
     * Decorator that forwards each callback to the caller's listener, which may be null. For
     * complete and failed it then writes STATUS_SUCCESS or STATUS_FAILED under STATUS_TAG. Because
     * the caller's listener runs first, it still sees STATUS_LOADING on the view. Started and
     * cancelled leave the tag unchanged.
     */
    public static class ImageLoadingListener implements ISgImageLoadingListener //包装图片监听器,用于加入图片状态tag显示
    {
    	private ISgImageLoadingListener _listener;
    	ImageLoadingListener(ISgImageLoadingListener listener)
    	{
    		_listener = listener;
    	}
		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
			if(_listener != null)
				_listener.onLoadingCancelled(imageUri, view);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if(_listener != null)
				_listener.onLoadingComplete(imageUri, view, loadedImage);
			
			// Only ImageView targets get the tag; any other view just receives the forwarded
			// callback.
			if(view != null && view instanceof ImageView)
			{
	            ImageView imageDisplay = (ImageView) view;
	            imageDisplay.setTag(STATUS_TAG, STATUS_SUCCESS);
			}
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, SgFailReason failReason)
		{
			if(_listener != null)
				_listener.onLoadingFailed(imageUri, view, failReason);
			
			if(view != null && view instanceof ImageView)
			{
	            ImageView imageDisplay = (ImageView) view;
	            imageDisplay.setTag(STATUS_TAG, STATUS_FAILED);
			}
		}
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
			if(_listener != null)
				_listener.onLoadingStarted(imageUri, view);
		}
    }
    
    /**
     * Null-safe forwarder for image reports. Each onImageReport goes to the wrapped listener if
     * there is one, and is dropped otherwise.
     */
    public static class InnerImageReportListener implements ISgImageReportListener //嵌套设置图片下载状态更新回调监听器，用于原始接口的状态回调
	{
		ISgImageReportListener _listener;
		public InnerImageReportListener(ISgImageReportListener listener)
		{
			_listener = listener;
		}
		@Override
		public void onImageReport(String imageUrl, int imageWidth, int imageHeight, int errorCode, long netDownloadTimes, long allLoadImageTimes)
		{
			if(_listener != null)
			{
				_listener.onImageReport(imageUrl, imageWidth, imageHeight, errorCode, netDownloadTimes, allLoadImageTimes);
			}
		}
	}
    /**
     * Same null-safe forwarding as InnerImageReportListener, as a separate type.
     */
    public static class InnerImageNetReportListener implements ISgImageReportListener //嵌套设置图片下载状态更新回调监听器，用于原始接口的状态回调
	{
		ISgImageReportListener _listener;
		public InnerImageNetReportListener(ISgImageReportListener listener)
		{
			_listener = listener;
		}
		@Override
		public void onImageReport(String imageUrl, int imageWidth, int imageHeight, int errorCode, long netDownloadTimes, long allLoadImageTimes)
		{
			if(_listener != null)
			{
				_listener.onImageReport(imageUrl, imageWidth, imageHeight, errorCode, netDownloadTimes, allLoadImageTimes);
			}
		}
	}
    public static void cancelDisplayTask(ImageView imageView)
    {
    	SgImageLoaderUtil.cancelDisplayTask(imageView);
    }
    public static void cancelLoadTask(String url)
    {
    	// Cancels by url through SgImageLoaderUtil.cancelDisplayTask rather than by view.
    	SgImageLoaderUtil.cancelDisplayTask(url);
    }
    public static void loadImageOnlyCache(String url, int width, int height, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener)
    {
    	SgImageLoaderUtil.loadImageOnlyCache(url, width, height, displayImageOptions, imageLoadingListener);
    }
    /**
     * 得到磁盘缓存文件
     * @param uri
     * @return
     */
    public static File getImageDiskCacheFile(String uri)
    {
    	return null;
    }
    public static Bitmap loadImageSync(String url, int width, int height, SgDisplayImageOptions displayImageOptions)
    {
    	return SgImageLoaderUtil.loadImageSync(url, width, height, displayImageOptions);
    }

    /**
     * 通过jpg格式, 优化bitmp内存
     * @param context
     * @param rid
     * @return
     */
    public static Bitmap getBitmapWithJpg16(Context context, int rid)
    {
    	Bitmap bitmap = null;
    	if(context != null)
    	{
    		// A null context or a negative rid yields null without decoding.
    		if(rid >= 0)
    		{
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = false;
	    		// RGB_565 stores two bytes per pixel and no alpha, against four for ARGB_8888. A
	    		// 100x100 resource therefore takes 20,000 bytes instead of 40,000.
	    		options.inPreferredConfig = Bitmap.Config.RGB_565;
	    		bitmap = BitmapFactory.decodeResource(context.getResources(), rid, options);
    		}
    	}
    	return bitmap;
    }
    public static Bitmap getBitmap(Context context, int rid)
    {
    	Bitmap bitmap = null;
    	if(context != null)
    	{
    		if(rid >= 0)
    		{
	    		BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = false;
	    		// Decodes with the default config. Any Throwable, OutOfMemoryError included, is
	    		// swallowed and null is returned, so callers must handle null.
	    		try
	    		{
	    			bitmap = BitmapFactory.decodeResource(context.getResources(), rid, options);
	    		}
	    		catch(Throwable e)
	    		{
	    		}
    		}
    	}
    	return bitmap;
    }

    /**
     * 图片转灰度
     * @param view
     */
    public static void imageToGray(ImageView view)
    {
        // The view must be non-null; with no drawable nothing changes.
        Drawable mDrawable = view.getDrawable();
        if(mDrawable != null)
        {
            // mutate gives this drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            mDrawable.mutate();
            // Saturation 0 reduces each pixel to its luminance, which renders it gray.
            ColorMatrix cm = new ColorMatrix();            cm.setSaturation(0);         //饱和度 0为灰色
            ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(cm);
            mDrawable.setColorFilter(mColorFilter);
            mDrawable.invalidateSelf();
        }
    }
    /**
     * 裁剪位图
     * @param bitmap
     * @return
     */
    public static Bitmap imageCrop(Bitmap bitmap)
    {
        Bitmap result = null;
        // Returns null for a null or recycled bitmap.
        if(bitmap != null && !bitmap.isRecycled())
        {
            int w = bitmap.getWidth(); // 得到图片的宽，高
            int h = bitmap.getHeight();
            // Takes the largest centered square. For 400x300 it gives retX = (400-300)/2 = 50,
            // retY = 0 and side 300; for 300x400 it gives retX 0, retY 50 and side 300. A square
            // source gives offsets 0 and its full size.
            int retX = w>h?(w-h)/2:0;
            int retY = w>h?0:(h-w)/2;
            int wh = w>h?h:w;
            // A null matrix with filter false copies the pixels without scaling.
            result = Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
        }
        return result;
    }
    
    
    /**
     * Retry helper that keeps the url, the options and both listeners. A failed load on an
     * ImageView arms a long-press that reloads with them, and a completed load clears any
     * long-press. The wrapped listener is called for cancelled and complete, but not for started
     * or failed. Complete expects a non-null view and listener.
     */
    public static class InnerImageLoadingListener2 implements ISgImageLoadingListener //第二层监听器, 用于处理图片加载失败回调
    {
    	ISgImageLoadingListener _imageLoadingListener;
    	String _url;
    	SgDisplayImageOptions _displayImageOptions;
    	ISgImageLoadingProgressListener _imageLoadingProgressListener;
    	InnerImageLoadingListener2(ISgImageLoadingListener listener, String url, SgDisplayImageOptions displayImageOptions, ISgImageLoadingProgressListener imageLoadingProgressListener)
    	{
    		_imageLoadingListener = listener;
    		_url = url;
    		_displayImageOptions = displayImageOptions;
    		_imageLoadingProgressListener = imageLoadingProgressListener;
    	}
    	
		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
			_imageLoadingListener.onLoadingCancelled(imageUri, view);
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			_imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
			view.setOnLongClickListener(null); //清除长按事件
			// setOnLongClickListener made the view long-clickable when the retry was armed, and
			// clearing the listener alone does not undo that, so it is switched off explicitly.
			view.setLongClickable(false);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, SgFailReason failReason)
		{
			if(view != null && view instanceof ImageView)
			{
				ImageView imageView = (ImageView)view;
				// The long-press listener holds this object to reach the stored url, options and
				// listeners when the retry runs.
				ImageViewOnLongClickListener imageViewOnClickListener = new ImageViewOnLongClickListener(this, imageView);
				view.setOnLongClickListener(imageViewOnClickListener);
			}
		}
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
		}
    };
    /**
     * Long-press handler that restarts the display of the stored url on its ImageView.
     */
    static public class ImageViewOnLongClickListener implements View.OnLongClickListener
    {
    	ImageView _imageView;
    	InnerImageLoadingListener2 _innerImageLoadingListener2;
    	ImageViewOnLongClickListener(InnerImageLoadingListener2 innerImageLoadingListener2, ImageView imageView)
    	{
    		_imageView = imageView;
    		_innerImageLoadingListener2 = innerImageLoadingListener2;
    	}
		@Override
		public boolean onLongClick(View v)
		{
			// Passes the wrapped listener rather than the InnerImageLoadingListener2, so the
			// retry's callbacks go straight to that listener.
			SgImageLoaderUtil.displayImage(_innerImageLoadingListener2._url, _imageView, _innerImageLoadingListener2._displayImageOptions, _innerImageLoadingListener2._imageLoadingListener, _innerImageLoadingListener2._imageLoadingProgressListener);
			// Returning true consumes the long press, so no further long-click handling runs.
			return true;
		}
    };
}
