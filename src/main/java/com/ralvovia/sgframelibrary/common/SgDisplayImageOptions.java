/*
 * Chainable options object for the image loader that mirrors Universal Image Loader's
 * DisplayImageOptions and adds its own flags: only-cache, network override, scaling, thumbnail,
 * default check, scale size and a report listener. Setters mutate this instance and return it;
 * cloneFrom copies every field from another instance, and toDisplayImageOptions turns the
 * library-relevant subset into a built DisplayImageOptions. When an ISgBitmapDisplayer is set, the
 * nested DisplayImageOptionsImpl adapts it to the library's BitmapDisplayer, converting LoadedFrom
 * into an int code. The extra flags stay in this object and are not handed to the library builder.
 */
package com.ralvovia.sgframelibrary.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class SgDisplayImageOptions {
 
	/**
	 * Scale bounds are read from DPIUtil when each instance is constructed; the copy constructor
	 * then overwrites them with the source's values.
	 */
	private int _scaleWidth = DPIUtil.getWidth();
	private int _scaleHeight = DPIUtil.getHeight();
	/**
	 * Each placeholder has a resource id and a Drawable; a non-zero id takes precedence in the
	 * getImage methods, and 0 means the Drawable field, possibly null, is used.
	 */
	private int _imageResOnLoading = 0;
	private int _imageResForEmptyUri = 0;
	private int _imageResOnFail = 0;
	private Drawable _imageOnLoading = null;
	private Drawable _imageForEmptyUri = null;
	private Drawable _imageOnFail = null;
	private boolean _resetViewBeforeLoading = true;
	private boolean _cacheInMemory = true;
	private boolean _cacheOnDisk = true;
	/**
	 * The no-arg constructor sets RGB_565 here, a format with no alpha channel at 2 bytes per
	 * pixel. cloneFrom shares this object by reference, so bitmapConfig on a copy also changes the
	 * source's config.
	 */
	private BitmapFactory.Options _decodingOptions = new BitmapFactory.Options();
	private int _delayBeforeLoading = 0;
	private boolean _considerExifParams = false;
	private Object _extraForDownloader = null;
	private SgBitmapProcessor _preProcessor = null;
	private SgBitmapProcessor _postProcessor = null;
	private ISgBitmapDisplayer _displayer = null;
	private Handler _handler =null;
	private ISgImageReportListener _mSgImageReportListener;
	private boolean _isSyncLoading = false;  
	private boolean _isOnlyCache = false; 
    private boolean _isLoadFromNetworkAnyTime = false;
    
	private boolean _isScale = true;
    
	private boolean _checkDefault = false;
	private boolean _isUseThumbnail = true;
    
 

	public SgDisplayImageOptions() {
		_decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * Field initializers run first, creating fresh decoding Options and DPIUtil scale bounds, then
	 * cloneFrom overwrites all of them from the source; a null source gives default values.
	 */
	public SgDisplayImageOptions(SgDisplayImageOptions displayImageOptions) {
		cloneFrom(displayImageOptions);
	}

	public static SgDisplayImageOptions createSimple() {
		return new SgDisplayImageOptions();
	}

	/**
	 * Writes into the existing Options object instead of replacing it, which is why instances
	 * sharing it through cloneFrom all see the new config.
	 */
	public SgDisplayImageOptions bitmapConfig(Bitmap.Config bitmapConfig) {
		if (bitmapConfig == null)
			throw new IllegalArgumentException(
					"bitmapConfig can't be null");
		_decodingOptions.inPreferredConfig = bitmapConfig;
		return this;
	}


	public SgDisplayImageOptions cacheInMemory(boolean cacheInMemory) {
		_cacheInMemory = cacheInMemory;
		return this;
	}

	public SgDisplayImageOptions cacheOnDisk(boolean cacheOnDisk) {
		_cacheOnDisk = cacheOnDisk;
		return this;
	}

	/**
	 * 从另一个配置复制所有值, 为 null 时使用默认配置
	 */
	public SgDisplayImageOptions cloneFrom(SgDisplayImageOptions displayImageOptions) {
		// Drawables, processors, displayer, handler, downloader extra, report listener and
		// decoding Options are copied as references, not duplicated; with a null source the
		// decoding Options become the fresh RGB_565 object of the default instance.
		if (displayImageOptions == null)
			displayImageOptions = SgDisplayImageOptions.createSimple();
		
		this._imageResOnLoading = displayImageOptions._imageResOnLoading;
		this._imageResForEmptyUri = displayImageOptions._imageResForEmptyUri;
		this._imageResOnFail = displayImageOptions._imageResOnFail;
		this._imageOnLoading = displayImageOptions._imageOnLoading;
		this._imageForEmptyUri = displayImageOptions._imageForEmptyUri;
		this._imageOnFail = displayImageOptions._imageOnFail;
		this._resetViewBeforeLoading = displayImageOptions._resetViewBeforeLoading;
		this._cacheInMemory = displayImageOptions._cacheInMemory;
		this._cacheOnDisk = displayImageOptions._cacheOnDisk;
		this._decodingOptions = displayImageOptions._decodingOptions;
		this._delayBeforeLoading = displayImageOptions._delayBeforeLoading;
		this._considerExifParams = displayImageOptions._considerExifParams;
		this._extraForDownloader = displayImageOptions._extraForDownloader;
		this._preProcessor = displayImageOptions._preProcessor;
		this._postProcessor = displayImageOptions._postProcessor;
		this._displayer = displayImageOptions._displayer;
		this._handler = displayImageOptions._handler;
		this._isSyncLoading = displayImageOptions._isSyncLoading;
		this._checkDefault = displayImageOptions._checkDefault;
		this._isScale = displayImageOptions._isScale;
		this._isUseThumbnail = displayImageOptions._isUseThumbnail;
		this._isOnlyCache = displayImageOptions._isOnlyCache;
        this._isLoadFromNetworkAnyTime = displayImageOptions._isLoadFromNetworkAnyTime;
		this._mSgImageReportListener = displayImageOptions._mSgImageReportListener;
		this._scaleWidth = displayImageOptions._scaleWidth;
		this._scaleHeight = displayImageOptions._scaleHeight;

		return this;
	}

	public SgDisplayImageOptions considerExifParams(boolean considerExifParams) {
		_considerExifParams = considerExifParams;
		return this;
	}

	/**
	 * Replaces the Options object, so unlike bitmapConfig it stops sharing with copies made
	 * earlier; its inPreferredConfig becomes the bitmap config in toDisplayImageOptions.
	 */
	public SgDisplayImageOptions decodingOptions(BitmapFactory.Options decodingOptions) {
		if (decodingOptions == null)
			throw new IllegalArgumentException("decodingOptions can't be null");
		_decodingOptions = decodingOptions;
		return this;
	}

	public SgDisplayImageOptions delayBeforeLoading(int delayInMillis) {
		_delayBeforeLoading = delayInMillis;
		return this;
	}

	public SgDisplayImageOptions displayer(ISgBitmapDisplayer displayer) {
		if (displayer == null)
			throw new IllegalArgumentException("displayer can't be null");
		_displayer = displayer;
		return this;
	}

	/**
	 * Wraps this whole options object, not just the displayer, so the adapter reads _displayer
	 * when it displays; calling displayer() again later changes what an already built
	 * DisplayImageOptions shows with.
	 */
	private BitmapDisplayer getDisplayer(){
		if(_displayer == null)
			return null;
		else{
			return new DisplayImageOptionsImpl(this);
		}
		}
	public Drawable getImageForEmptyUri(Resources res) {
		// With the id at 0 the stored Drawable is returned as is, possibly null; any other id is
		// resolved through res on each call, so res must be non-null then.
		return _imageResForEmptyUri == 0 ? _imageForEmptyUri : res.getDrawable(_imageResForEmptyUri);
	}

	public Drawable getImageOnFail(Resources res) {
		return _imageResOnFail == 0 ? _imageOnFail : res.getDrawable(_imageResOnFail);
	}

	public Drawable getImageOnLoading(Resources res) {
		return _imageResOnLoading == 0 ? _imageOnLoading : res.getDrawable(_imageResOnLoading);
	}
  
	public 	ISgImageReportListener getImageReportListener(){
    	return this._mSgImageReportListener;
    }
  
	public ISgBitmapDisplayer getSgBitmapDisplayer(){
		return this._displayer;
	}

	public SgBitmapProcessor getPostProcessor(){
	  return	this._postProcessor;
	  }

	public SgDisplayImageOptions handler(Handler handler) {
		_handler = handler;
		return this;
	}
    
	public boolean isCacheInMemory() {
		return _cacheInMemory;
	}

	public boolean isCacheOnDisk() {
		return _cacheOnDisk;
	}

	public boolean isCheckDefault() {
		return _checkDefault;
	}
	public boolean isConsiderExifParams() {
		return _considerExifParams;
	}
	
	

	 /**
	 *   取消网络判定
	 * @param isLoadFromNetworkAnyTime
	 * @return
	 */
	public SgDisplayImageOptions isLoadFromNetworkAnyTime(boolean isLoadFromNetworkAnyTime){
		 this._isLoadFromNetworkAnyTime = isLoadFromNetworkAnyTime;
		 return this;
	}

	 
	public boolean isOnlyCache() {
		return _isOnlyCache;
	}

	/**
	 * Private setter, so outside code can only read this flag through isScale().
	 */
	private SgDisplayImageOptions isScale(boolean isScale){
		this._isScale = isScale;
		return this;
	}
	
	public boolean isScale(){
		return this._isScale;
	}

	public SgDisplayImageOptions isUseThumbnail(boolean useThumbnail) {
		this._isUseThumbnail = useThumbnail;
		return this;
	}
	public boolean isUseThumbnail(){
		return this._isUseThumbnail;
	}
	/**
	 * Sets the flag read by isOnlyCache; like the other extra flags it stays out of the library
	 * options.
	 */
	public SgDisplayImageOptions onlyCache(boolean onlyCache) {
		_isOnlyCache = onlyCache;
		return this;
	}

	public SgDisplayImageOptions postProcessor(SgBitmapProcessor postProcessor) {
		_postProcessor = postProcessor;
		return this;
	}

	public SgDisplayImageOptions preProcessor(SgBitmapProcessor preProcessor) {
		_preProcessor = preProcessor;
		return this;
	}

	public SgDisplayImageOptions resetViewBeforeLoading(boolean resetViewBeforeLoading) {
		_resetViewBeforeLoading = resetViewBeforeLoading;
		return this;
	}

	/**
	 * Returns void, unlike the chainable setters, so it has to be called as a separate statement.
	 */
	public void setCheckDefault(boolean checkDefault) {
		this._checkDefault = checkDefault;
	}

    /**
     * 设置统计
     */
    public SgDisplayImageOptions setReportListener(
            ISgImageReportListener displayImageOptions) {
        // Stored only here, copied by cloneFrom and read back through getImageReportListener.
        _mSgImageReportListener = displayImageOptions;
        return this;
    }

	public SgDisplayImageOptions showImageForEmptyUri(int imageRes) {
		_imageResForEmptyUri = imageRes;
		return this;
	}

	public SgDisplayImageOptions showImageForEmptyUri(Drawable drawable) {
		_imageForEmptyUri = drawable;
		return this;
	}

	public SgDisplayImageOptions showImageOnFail(int imageRes) {
		_imageResOnFail = imageRes;
		return this;
	}

	public SgDisplayImageOptions showImageOnFail(Drawable drawable) {
		_imageOnFail = drawable;
		return this;
	}

	public SgDisplayImageOptions showImageOnLoading(int imageRes) {
		_imageResOnLoading = imageRes;
		return this;
	}

	public SgDisplayImageOptions showImageOnLoading(Drawable drawable) {
		_imageOnLoading = drawable;
		return this;
	}

	private SgDisplayImageOptions syncLoading(boolean isSync){
		_isSyncLoading = isSync;
		return this;
	}
    
	/**
	 * Builds a fresh library options object on every call. Both the resource id and the Drawable
	 * of each placeholder are passed, leaving the choice between them to the library.
	 */
	protected DisplayImageOptions toDisplayImageOptions() {
		DisplayImageOptions.Builder toDisplayImageOptions = new DisplayImageOptions.Builder();
		// When inPreferredConfig is non-null it is also set as the builder's bitmap config, so the
		// constructor's RGB_565 reaches the library both through the Options and directly.
		if(this._decodingOptions != null){
			toDisplayImageOptions.decodingOptions(this._decodingOptions);
			if(_decodingOptions.inPreferredConfig != null){
				toDisplayImageOptions.bitmapConfig(this._decodingOptions.inPreferredConfig);
			}
		}
		// Only a set displayer is installed; otherwise the builder's displayer is left untouched.
		if(this._displayer!=null){
			toDisplayImageOptions.displayer(getDisplayer());
		}
		toDisplayImageOptions.cacheInMemory(this._cacheInMemory);
		toDisplayImageOptions.cacheOnDisk(this._cacheOnDisk);
		toDisplayImageOptions.considerExifParams(this._considerExifParams);
		toDisplayImageOptions.delayBeforeLoading(this._delayBeforeLoading);
		toDisplayImageOptions.extraForDownloader(this._extraForDownloader);
		toDisplayImageOptions.handler(this._handler);
		toDisplayImageOptions.postProcessor(this._postProcessor);
		toDisplayImageOptions.preProcessor(this._preProcessor);		
		toDisplayImageOptions.resetViewBeforeLoading(this._resetViewBeforeLoading);
		toDisplayImageOptions.showImageForEmptyUri(_imageResForEmptyUri);
		toDisplayImageOptions.showImageForEmptyUri(_imageForEmptyUri);
		toDisplayImageOptions.showImageOnFail(_imageOnFail);
		toDisplayImageOptions.showImageOnFail(_imageResOnFail);
		toDisplayImageOptions.showImageOnLoading(_imageOnLoading);
		toDisplayImageOptions.showImageOnLoading(_imageResOnLoading);
		return toDisplayImageOptions.build();
	}
	

     /**
      * Adapter from the library's BitmapDisplayer to ISgBitmapDisplayer, holding the options
      * object rather than the displayer itself.
      */
     public static class DisplayImageOptionsImpl implements BitmapDisplayer {

 		private SgDisplayImageOptions _displayImageOptions;
 		
         public DisplayImageOptionsImpl(SgDisplayImageOptions options) {
 			this._displayImageOptions = options;
 		}

 		@Override
         public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
              // 加载来源: 1 磁盘缓存, 2 内存缓存, 其他为 0
              int from = 0;
              // For example LoadedFrom.NETWORK matches neither check and is reported as 0.
              if(loadedFrom == LoadedFrom.DISC_CACHE){
            	  from = 1;
              }else if(loadedFrom == LoadedFrom.MEMORY_CACHE){
            	  from = 2;
              }
              // ISgBitmapDisplayer takes an ImageView, so the wrapped view is cast; a view of
              // another type would throw ClassCastException here.
              ImageView img = (ImageView) imageAware.getWrappedView();
              this._displayImageOptions._displayer.display(bitmap, img, from);
         }

    }

	public int getScaleWidth() {
		return _scaleWidth;
	}

	public int getScaleHeight() {
		return _scaleHeight;
	}

	/**
	 * These scale setters return void and so cannot be chained like the option setters; the values
	 * are copied by cloneFrom.
	 */
	public void setScaleWidth(int scaleWidth) {
		this._scaleWidth = scaleWidth;
	}

	public void setScaleHeight(int scaleHeight) {
		this._scaleHeight = scaleHeight;
	}
}
