/*
 * Maps the library's display options and loading listener onto Fresco drawee views. displayImage
 * and displayImageFromDiskCache each build an ImageRequest with createRequest and a controller
 * with createDraweeController. That controller carries a listener that forwards events to an
 * ISgImageLoadingListener. Each also builds a hierarchy with createDraweeHierarchy, which turns
 * the ImageView scale type, the placeholder and failure drawables and a rounded displayer's radius
 * into Fresco settings, and then sets hierarchy and controller on the view. When the final image
 * arrives, the listeners resize views whose width or height is WRAP_CONTENT through
 * adjustViewToImage. getFileFromDiskCache reads Fresco's main disk cache directly.
 */
package com.ralvovia.sgframelibrary.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AnimatedDrawable;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ralvovia.sgframelibrary.SgConfig;
import com.ralvovia.sgframelibrary.frame.SgBaseApplication;

import java.io.File;

/**
 * 一个解耦aip层，只提供fresco的类的工具类，和平常风格不一样  注意使用艺术
 */
public class SgFrescoUtils {
    /**
     * 将View的宽度或者高度修改为imageinfo里面的宽度或者高度
     * @param imageInfo 图片信息
     * @param draweeView View
     */
    public static void adjustViewToImage(ImageInfo imageInfo, SimpleDraweeView draweeView)
    {
        // The view must already have layout params. Only axes set to WRAP_CONTENT take the image's
        // size, and the others keep their value: for width WRAP_CONTENT, height 200 and a 640×480
        // image, width becomes 640 and height stays 200.
        ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
        int width = 0;
        int height = 0;
        if(layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            width = imageInfo.getWidth();
        }
        if(layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            height = imageInfo.getHeight();
        }
        // Neither axis wraps, or the image reported zero for the wrapping axes, so nothing changes
        // and no layout pass is requested.
        if(width == 0 && height == 0)
        {
            return;
        }
        if(width != 0 && height != 0)
        {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        else if(width != 0)
        {
            layoutParams.width = width;
        }
        else{
            layoutParams.height = height;
        }
        // The changed params only take effect after another layout pass.
        draweeView.requestLayout();
    }

    /* package */static class SgBaseControllerListener extends BaseControllerListener
    {
        /**
         * Url and view given at construction are handed back unchanged in every forwarded
         * callback. The class extends the raw BaseControllerListener, so image info arrives as
         * Object.
         */
        public String mUrl;
        public SimpleDraweeView mView;
        public ISgImageLoadingListener mImageLoadingListener;
        public SgBaseControllerListener(String url, SimpleDraweeView view, ISgImageLoadingListener imageLoadingListener)
        {
            mUrl = url;
            mView = view;
            mImageLoadingListener = imageLoadingListener;
        }



        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
            // Submission is reported as loading started; the loading listener is optional, so
            // every forward is guarded against null.
            if(mImageLoadingListener != null) {
                mImageLoadingListener.onLoadingStarted(mUrl, mView);
            }
        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable)
        {
            super.onFinalImageSet(id, imageInfo, animatable);
            // A null info skips both the completion callback and the resize.
            if(imageInfo != null)
            {
                ImageInfo info = (ImageInfo)imageInfo;
                if(mImageLoadingListener != null)
                {
                    // Passes null for the bitmap, so listeners cannot rely on that argument here.
                    mImageLoadingListener.onLoadingComplete(mUrl, mView, null);
                }
                ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();

                // Resizes only when an axis wraps and the view has no aspect ratio set; with an
                // aspect ratio the drawee view derives the missing side itself.
                if((layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ||
                        layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                        && mView.getAspectRatio() == 0)
                {
                    //此时宽度或者高度自适应，但是宽高都未知，需要我们修改
                    adjustViewToImage(info, mView);
                }

            }
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if(mImageLoadingListener != null) {
                // Every failure is reported as UNKNOWN whatever the throwable was, and the
                // throwable is kept in the reason.
                mImageLoadingListener.onLoadingFailed(mUrl, mView, new SgFailReason(SgFailType.UNKNOWN, throwable));
            }
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
        }
    }

    /**
     * 构造一个GenericDraweeHierarchy 使fresco的view持有
     * @param draweeView
     * @param displayImageOptions
     * @return
     */
    private static GenericDraweeHierarchy createDraweeHierarchy(SimpleDraweeView draweeView, SgDisplayImageOptions displayImageOptions, boolean useSgException)
    {
        // Resources come from the application instance, not from the view's context.
        Resources resources = SgBaseApplication.getInstance().getResources();
        GenericDraweeHierarchyBuilder genericDraweeHierarchyBuilder =
                new GenericDraweeHierarchyBuilder(resources);
        //TODO:加载中，异常情况显示什么图
        SgExceptionDrawable drawable = new SgExceptionDrawable(SgConfig.getInstance().getAppName());
        ImageView.ScaleType imageviewStype = draweeView.getScaleType();
        ScalingUtils.ScaleType actualScaleType = null;
        // Maps the ImageView scale type onto Fresco's equivalent; a type with no match here, such
        // as MATRIX, falls back to FIT_XY.
        if(imageviewStype == ImageView.ScaleType.FIT_XY)
        {
            actualScaleType = ScalingUtils.ScaleType.FIT_XY;
        }
        else if(imageviewStype == ImageView.ScaleType.FIT_START)
        {
            actualScaleType = ScalingUtils.ScaleType.FIT_START;
        }
        else if(imageviewStype == ImageView.ScaleType.FIT_CENTER)
        {
            actualScaleType = ScalingUtils.ScaleType.FIT_CENTER;
        }
        else if(imageviewStype == ImageView.ScaleType.FIT_END)
        {
            actualScaleType = ScalingUtils.ScaleType.FIT_END;
        }
        else if(imageviewStype == ImageView.ScaleType.CENTER)
        {
            actualScaleType = ScalingUtils.ScaleType.CENTER;
        }
        else if(imageviewStype == ImageView.ScaleType.CENTER_CROP)
        {
            actualScaleType = ScalingUtils.ScaleType.CENTER_CROP;
        }
        else if(imageviewStype == ImageView.ScaleType.CENTER_INSIDE)
        {
            actualScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
        }
        else
        {
            actualScaleType = ScalingUtils.ScaleType.FIT_XY;
        }
        // With useSgException the options' loading and failure images are ignored; otherwise a
        // null drawable from the options leaves that slot unset.
        if(useSgException)
        {
            genericDraweeHierarchyBuilder.setPlaceholderImage(drawable, actualScaleType);
            genericDraweeHierarchyBuilder.setFailureImage(drawable, actualScaleType);
        }
        else {
            Drawable loading = displayImageOptions.getImageOnLoading(resources);
            Drawable error = displayImageOptions.getImageOnFail(resources);

            if(loading != null)
            {
                genericDraweeHierarchyBuilder.setPlaceholderImage(loading, actualScaleType);
            }
            if(error != null)
            {
                genericDraweeHierarchyBuilder.setFailureImage(error, actualScaleType);
            }
        }


        // FIT_XY, including the fallback case, is not passed on, so the builder's default
        // actual-image scale type applies.
        if(actualScaleType != ScalingUtils.ScaleType.FIT_XY) {
            genericDraweeHierarchyBuilder.setActualImageScaleType(actualScaleType);
        }

        ISgBitmapDisplayer displayer = displayImageOptions.getSgBitmapDisplayer();
        if(displayer != null)
        {
            // A rounded displayer's corner radius goes into the builder's existing rounding
            // params, or into new ones set on the builder when none exist yet.
            if(displayer instanceof SgRoundedBitmapDisplayer)
            {
                int radius = ((SgRoundedBitmapDisplayer) displayer)._cornerRadius;

                RoundingParams roundingParams = genericDraweeHierarchyBuilder.getRoundingParams();
                if(roundingParams != null)
                {
                    roundingParams.setCornersRadius(radius);
                }
                else
                {
                    roundingParams = RoundingParams.fromCornersRadius(radius);
                    genericDraweeHierarchyBuilder.setRoundingParams(roundingParams);
                }

            }
            else if(displayer instanceof SgFadeInBitmapDisplayer)
            {
                int time = ((SgFadeInBitmapDisplayer)displayer)._durationMillis;
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(time);
                //显示动画  那么就没有圆角了
            }
            else
            {
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
            }
        }
        else
        {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
        }
        return genericDraweeHierarchyBuilder.build();
    }

    /**
     * 1. displayImageOptions中可以配置加载中，加载失败的图片
     * 2. displayImageOptions中还可以配置scale 功能
     * @param uri
     * @param draweeView
     * @param displayImageOptions
     * @param useSgExceptionDrawable  使用SgExceptionDrawabel 作为加载 错误情况的图片  那么displayImageOptions里面的那些就不会生效了
     * @param imageLoadingListener
     */
    public static void displayImage(String uri, SimpleDraweeView draweeView, SgDisplayImageOptions displayImageOptions,
                                    boolean useSgExceptionDrawable, ISgImageLoadingListener imageLoadingListener)
    {
        // FULL_FETCH lets the request go past the memory and disk caches and fetch the source
        // itself.
        ImageRequest imageRequest = createRequest(uri, displayImageOptions, ImageRequest.RequestLevel.FULL_FETCH, draweeView);

        // Uses the typed MyControllerListener, which reports the final image.
        DraweeController draweeController = createDraweeController(imageRequest, draweeView, new MyControllerListener(uri, draweeView, imageLoadingListener));
        GenericDraweeHierarchy genericDraweeHierarchy = createDraweeHierarchy(draweeView, displayImageOptions, useSgExceptionDrawable);

        // The hierarchy is replaced on every call, so placeholders, scale type and rounding follow
        // the options of the latest call.
        draweeView.setHierarchy(genericDraweeHierarchy);
        draweeView.setController(draweeController);

    }

    private static DraweeController createDraweeController(ImageRequest imageRequest, SimpleDraweeView draweeView, ControllerListener controllerListener)
    {
        PipelineDraweeControllerBuilder controllerBuilder =
                Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(imageRequest);
        // Passing the view's current controller lets Fresco reuse it for the new request instead
        // of building a fresh one.
        controllerBuilder.setOldController(draweeView.getController());
        controllerBuilder.setControllerListener(controllerListener);
        // Animated images start playing as soon as they are set.
        controllerBuilder.setAutoPlayAnimations(true);
        DraweeController draweeController = controllerBuilder.build();
        return draweeController;
    }

    /**
     *
     * @param uri 图片url
     * @param displayImageOptions
     * @param requestLevel 最低解析等级，解析到哪一个步骤就可以吧获取的图片给{@link ControllerListener} OnIntermediateImageSet
     * @return
     */
    private static ImageRequest createRequest(String uri, SgDisplayImageOptions displayImageOptions, ImageRequest.RequestLevel requestLevel, ImageView view)
    {
        // Options must not be null, because isScale is read unconditionally.
        Uri uriObj = Uri.parse(uri);
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uriObj);

        // The lowest permitted level limits how far the pipeline may go: with DISK_CACHE, a url
        // found in neither the memory nor the disk cache fails instead of being downloaded.
        imageRequestBuilder.setLowestPermittedRequestLevel(requestLevel);
        if(displayImageOptions.isScale())
        {
            // Resize hints are added only when scaling is on; for example, 200 by 200 lets the
            // decoder downsample a large image toward that size.
            imageRequestBuilder.setResizeOptions(new ResizeOptions(displayImageOptions.getScaleWidth(), displayImageOptions.getScaleHeight()));
        }

        ImageRequest imageRequest = imageRequestBuilder.build();
        return imageRequest;
    }

    /**
     * Runs Fresco's default processing, then hands the same bitmap to the options' postprocessor
     * when one is set.
     */
    private static class MyBasePostprocessor extends BasePostprocessor
    {
        SgDisplayImageOptions mDisplayImageOptions;
        public MyBasePostprocessor(SgDisplayImageOptions displayImageOptions)
        {
            mDisplayImageOptions = displayImageOptions;
        }
        @Override
        public void process(Bitmap bitmap) {
            super.process(bitmap);
            if(mDisplayImageOptions.getPostProcessor() != null) {
                mDisplayImageOptions.getPostProcessor().process(bitmap);
            }
        }
    }

    /**
     * Typed listener used by displayImage; its handling of the final image is the same as
     * SgBaseControllerListener's, with ImageInfo given directly.
     */
    public static class MyControllerListener extends BaseControllerListener<ImageInfo> {
        String mUrl;
        SimpleDraweeView mView;
        ISgImageLoadingListener mLoadingListener;
        public MyControllerListener(String url, SimpleDraweeView view, ISgImageLoadingListener loadingListener)
        {
            mUrl = url;
            mView = view;
            mLoadingListener = loadingListener;
        }


        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
            // Without image info there is nothing to report and no size to apply.
            if (imageInfo == null) {
                return;
            }

                if (mLoadingListener != null) {
                    mLoadingListener.onLoadingComplete(mUrl, mView, null);
                }
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            if ((layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
                    && mView.getAspectRatio() == 0) {
                //此时宽度或者高度自适应，但是宽高都未知，需要我们修改
                adjustViewToImage(imageInfo, mView);
            }
        }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (mLoadingListener != null) {
                    int j = 0;
                    int i = j + 1;
                }
            }

        /**
         * Get a bitmap from a drawable object
         *
         * @param drawable
         * @param width
         * @param height
         * @return
         */
        public Bitmap getBitmap(Drawable drawable, int width, int height) {
            // A BitmapDrawable yields its own bitmap and ignores width and height; an
            // AnimatedDrawable is drawn into a new bitmap of that size; any other drawable gives
            // null.
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            } else if (drawable instanceof AnimatedDrawable) {

                // Opaque drawables use RGB_565 at 2 bytes per pixel instead of 4, so a 100×100
                // frame takes 20,000 bytes rather than 40,000; width and height must be positive
                // for createBitmap.
                if (drawable.getOpacity() == PixelFormat.OPAQUE) { //RGB_565
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } else {  //ARGB_8888
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(bitmap);
                // Bounds match the bitmap so the drawable fills it exactly.
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }

            return bitmap;

        }
    }

    /**
     * 从磁盘缓存中寻找图片
     * @param key
     */
    public static File getFileFromDiskCache(String key)
    {
        // 根据key从缓存中获得binary
        SimpleCacheKey cacheKey = new SimpleCacheKey(key);

        // Looks only in the main disk cache, under exactly this key string; the cast expects a
        // file-backed resource.
        FileBinaryResource resource = (FileBinaryResource)ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
        // Null means no entry exists for the key.
        return resource == null ? null : resource.getFile();
    }

    public static void displayImageFromDiskCache(String url, SimpleDraweeView view, SgDisplayImageOptions displayImageOptions, ISgImageLoadingListener imageLoadingListener)
    {
        // Uses the raw-typed listener, which also reports when loading starts.
        SgBaseControllerListener controllerListener = new SgBaseControllerListener(url, view, imageLoadingListener);

        // The DISK_CACHE level keeps this call from fetching over the network.
        ImageRequest imageRequest = createRequest(url, displayImageOptions, ImageRequest.RequestLevel.DISK_CACHE, view);

        DraweeController draweeController = createDraweeController(imageRequest, view, controllerListener);

        // Always passes true, so the exception drawable serves as both placeholder and failure
        // image and the options' own images have no effect here.
        GenericDraweeHierarchy draweeHierarchy = createDraweeHierarchy(view, displayImageOptions, true);
        view.setHierarchy(draweeHierarchy);
        view.setController(draweeController);
    }
}
