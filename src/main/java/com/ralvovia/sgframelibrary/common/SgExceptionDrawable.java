/*
 * Drawable that paints a gray centered text label and, when available, a shared background bitmap
 * taken from the application's default drawable. The bitmap and its size are static: the first
 * constructor that loads them successfully fills them and every later instance reuses them. Any
 * exception while loading, such as a missing application or a non-BitmapDrawable, is swallowed,
 * and then only the text is drawn.
 */
package com.ralvovia.sgframelibrary.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralvovia.sgframelibrary.frame.SgBaseApplication;

public class SgExceptionDrawable extends Drawable {

	 protected Paint mPaint = new Paint();

	 private String mText;
     private static Bitmap s_backgroundBitmap = null;
     private static int s_width ;
     private static int s_height;
     public SgExceptionDrawable(String str){
          Paint paint = mPaint;
          paint.setColor(Color.GRAY);
          paint.setStyle(Paint.Style.FILL);
          paint.setTextSize(DPIUtil.dip2px(12.0F));
          paint.setTextAlign(Paint.Align.CENTER);
          paint.setAntiAlias(true);

          mText = str;
          
          if(s_backgroundBitmap==null){
        	  try{
	              BitmapDrawable bd = (BitmapDrawable) SgBaseApplication.getInstance().getDefaultDrawable();
	        	  s_backgroundBitmap = bd.getBitmap();
	        	  s_width = s_backgroundBitmap.getWidth();
	        	  s_height = s_backgroundBitmap.getHeight();
        	  }catch(Exception e){
        		  
        	  }
          }
     }

     @Override
     public void draw(Canvas canvas) {
          Rect rc = getBounds();
          // right minus half the width equals the center; bounds 0..200 by 0..100 give (100, 50).
          // With center alignment the text is centered on x and its baseline sits on y.
          int xPos = rc.right - rc.width() / 2;
          int yPos = rc.bottom - rc.height() / 2;
          
          canvas.drawText(mText, xPos, yPos, mPaint);
          
          if(s_backgroundBitmap!=null){
        	  
        	  // Centers the bitmap on the same point, then moves it down by 10 dp converted by
        	  // DPIUtil; a 60x40 bitmap in the bounds above starts at x 70 and y 30 plus that
        	  // offset. It is drawn after the text, so it covers any overlap.
        	  xPos -= s_width/2;
        	  yPos -= s_height/2;
        	  yPos += DPIUtil.dip2px(10.0F);
        	  
        	  canvas.drawBitmap(s_backgroundBitmap,xPos ,yPos,mPaint);
          }
     }

     /**
      * Alpha and color filter are ignored; drawing always uses the paint as configured in the
      * constructor.
      */
     @Override
     public void setAlpha(int alpha) {
     }

     @Override
     public void setColorFilter(ColorFilter cf) {
     }

     @Override
     public int getOpacity() {
          // 0 is PixelFormat.UNKNOWN.
          return 0;
     }

}
