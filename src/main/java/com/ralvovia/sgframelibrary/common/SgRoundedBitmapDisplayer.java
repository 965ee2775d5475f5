/*
 * Displays a bitmap with rounded corners. display wraps it in SgDrawableRound and sets that on the
 * ImageView, skipping a null view and a null or recycled bitmap. The drawable paints through a
 * clamped BitmapShader whose matrix, rebuilt in onBoundsChange, maps the margin-inset bitmap onto
 * the margin-inset bounds. draw then fills a rounded rectangle there, so nothing shows until
 * bounds have been set.
 */
package com.ralvovia.sgframelibrary.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SgRoundedBitmapDisplayer implements ISgBitmapDisplayer
{

    public int _cornerRadius; // 圆角半径
    protected int _margin; 

    public SgRoundedBitmapDisplayer(int cornerRadius)
    {
    	// Margin 0 uses the whole bitmap and the whole bounds.
    	this(cornerRadius, 0);
    }

    public SgRoundedBitmapDisplayer(int cornerRadius, int margin)
    {
    	this._cornerRadius = cornerRadius;
    	this._margin = margin;
    }
    @Override
    public void display(Bitmap bitmap, ImageView imageView, int from)
    {
    	if(bitmap == null || imageView == null)
    		return;
    	if(bitmap.isRecycled())
    		return;
    	SgDrawableRound drawableRound = new SgDrawableRound(bitmap, this._cornerRadius, this._margin);
    	imageView.setImageDrawable(drawableRound);
    }
    public static class SgDrawableRound extends Drawable //自定义绘制圆角类
    {
        protected final float _cornerRadius; //圆角半径
        protected final int _margin; //边距

        protected final RectF _viewRect = new RectF(); //视图区域
        protected final RectF _bitmapRect; //位图矩形区域
        protected final BitmapShader _bitmapShader; //位图着色器
        protected final Paint _paint; //画笔

        public SgDrawableRound(Bitmap bitmap, int cornerRadius, int margin)
        {
        	this._cornerRadius = cornerRadius;
        	this._margin = margin;

        	this._bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        	
            float left = margin;
            float top = margin;
            float right = bitmap.getWidth() - margin;
            float bottom = bitmap.getHeight() - margin;
            // For example, a 200x100 bitmap with margin 10 gives (10,10,190,90). The pixels in the
            // margin strips map outside _viewRect and are never drawn.
            this._bitmapRect = new RectF(left, top, right, bottom);

            this._paint = new Paint();
            this._paint.setAntiAlias(true);
            this._paint.setShader(_bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds)
        {
            super.onBoundsChange(bounds);

            float left = _margin;
            float top = _margin;
            int right = bounds.width() - _margin;
            int bottom = bounds.height() - _margin;
            _viewRect.set(left, top, right, bottom);

            Matrix matrix = new Matrix();
            // FILL scales each axis on its own. With bitmap rect (10,10,190,90) and 400x200
            // bounds, giving view rect (10,10,390,190), x scales by 380/180 and y by 180/80, so
            // the aspect ratio is not kept.
            matrix.setRectToRect(_bitmapRect, _viewRect, Matrix.ScaleToFit.FILL);
            _bitmapShader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas)
        {
            canvas.drawRoundRect(_viewRect, _cornerRadius, _cornerRadius, _paint);
        }

        @Override
        public int getOpacity()
        {
            // Reports translucent because the rounded corners leave pixels uncovered.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha)
        {
        	_paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
        	_paint.setColorFilter(cf);
        }
    }
}
