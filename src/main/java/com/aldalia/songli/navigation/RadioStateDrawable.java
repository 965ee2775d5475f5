/*
 * Draws a tab icon bitmap centered horizontally in a tab slot. Each constructor decodes the bitmap
 * once, either from a raw resource or from a file with a resource fallback, and draw scales it
 * into a fixed-size rect. The slot width comes from the static s_btn_width, which the navigation
 * fragment sets, so every instance shares one width.
 */
package com.aldalia.songli.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.aldalia.songli.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;

import java.io.IOException;
import java.io.InputStream;

public class RadioStateDrawable extends Drawable {

	private Bitmap _bitmap;
	private boolean _isNormal;
	Context _context;
	private String _name;
	/**
	 * Written by NavigationFragment.setupButtons; while it is zero the left padding comes out
	 * negative.
	 */
	public static int s_btn_width;
	public static int s_screen_width;
	@SuppressWarnings("unused")
	private Bitmap _redPointBitmap;

	public RadioStateDrawable(Context context, int resId, String name, boolean isNormal) {
		_isNormal = isNormal;
		_context = context;
		_name = name;
		Resources res = context.getResources();
		// The stream is closed right after decoding, since the bitmap no longer needs it.
		InputStream inputStream = res.openRawResource(resId);
		_bitmap = BitmapFactory.decodeStream(inputStream);
		closeQuietly(inputStream);
	}

	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException ignored) {
			// Nothing to do; the bitmap is already decoded.
		}
	}

	public RadioStateDrawable(Context context, String resIdFile, String name, boolean isNormal) {
		_context = context;
		_name = name;
		_bitmap = BitmapFactory.decodeFile(resIdFile);
		// decodeFile returns null when the file is missing or can't be decoded; the icon is then
		// loaded from the resource matched to the label.
		if (_bitmap == null) {
			int resId = NavigationOptHelper.getDrawableId(name, isNormal);
			Resources res = context.getResources();
			InputStream inputStream = res.openRawResource(resId);
			_bitmap = BitmapFactory.decodeStream(inputStream);
			closeQuietly(inputStream);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Alpha and color filters are ignored, because draw builds its own paint on each call.
	 */
	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public void draw(Canvas canvas) {

		Resources res = _context.getResources();
		int _bitmapWidth = res.getDimensionPixelSize(R.dimen.main_navigation_bottom_icon_width);
		int _bitmapHeight = res.getDimensionPixelSize(R.dimen.main_navigation_bottom_icon_height);
		// Example: a 270-pixel slot and a 96-pixel icon give a left padding of 87, which centers
		// the icon; the top gap is fixed at 8 dp.
		int left_padding = (s_btn_width - _bitmapWidth) / 2;
		int top_padding = DPIUtil.dip2px(8);

		canvas.drawColor(Color.TRANSPARENT);

		Paint textPaint = new Paint();
		textPaint.setColor(Color.rgb(241, 83, 83));// 字体颜色
		textPaint.setStyle(Paint.Style.FILL);// 设置填满
		textPaint.setTextSize(DPIUtil.dip2px(10));// 字体大小
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);// 采用默认的粗体
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		textPaint.setAntiAlias(true);// 设置画笔的抗锯齿效果
		Rect iconRect = new Rect(left_padding, top_padding, _bitmapWidth + left_padding, _bitmapHeight + top_padding);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
        paint.setDither(true);
		// A null source rect draws the whole bitmap, scaled to fit iconRect.
		canvas.drawBitmap(_bitmap, null, iconRect, paint);
	}
}
