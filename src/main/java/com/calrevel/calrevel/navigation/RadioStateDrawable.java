/*
 * Draws a tab icon bitmap, scaled into a fixed icon-sized box centred across the button width. The
 * bitmap is loaded once at construction, either from a raw resource or from a file path. The file
 * constructor falls back to NavigationOptHelper.getDrawableId for the name when the file cannot be
 * decoded. Placement depends on the static s_btn_width, which NavigationFragment.layoutButtons
 * sets.
 */
package com.calrevel.calrevel.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.calrevel.calrevel.R;
import com.ralvovia.sgframelibrary.common.DPIUtil;

import java.io.IOException;
import java.io.InputStream;

public class RadioStateDrawable extends Drawable {

	private Bitmap _bitmap;
	Context _content;
	private boolean _isNormal;
	private Bitmap _redPointBitmap;
	public static int s_btn_width;
	public static int s_screen_width;
	private String _name;

    
	public RadioStateDrawable(Context content, int resource, String name,
			boolean isNormal) {
		_isNormal = isNormal;
		_content = content;
		_name = name;

		Resources r = content.getResources();
		InputStream is = r.openRawResource(resource);
		_bitmap = BitmapFactory.decodeStream(is);
		// The stream is closed right after decoding; a failure to close is ignored because the
		// bitmap is already held.
		try { is.close(); } catch (IOException ignored) { }
	}
    public RadioStateDrawable(Context content,String sourcePath,String name, boolean isNormal) {
    	
		_content = content;
		_name = name;
		_bitmap = BitmapFactory.decodeFile(sourcePath);
		// decodeFile returns null for a missing or undecodable path, so the built-in icon for this
		// name is used instead.
		if (_bitmap == null) {
			int drawableId = NavigationOptHelper.getDrawableId(name, isNormal);
			Resources r = content.getResources();
			InputStream is = r.openRawResource(drawableId);
			_bitmap = BitmapFactory.decodeStream(is);
			try { is.close(); } catch (IOException ignored) { }
		}
	}

	@Override
	public void draw(Canvas can) {
		
		Resources res = _content.getResources();
		int icon_width = res.getDimensionPixelSize(R.dimen.main_navigation_bottom_icon_width);
		int icon_height = res.getDimensionPixelSize(R.dimen.main_navigation_bottom_icon_height);
		
		// Centres the icon horizontally: with s_btn_width at 270 and an icon width of 72px, x is
		// 99. The top of the icon sits 8dp down.
		int x = (s_btn_width - icon_width) / 2;
		int y = DPIUtil.dip2px(8);

		Canvas c = can;
		c.drawColor(0x00000000);
		Paint paint = new Paint();
		paint.setColor(Color.rgb(241, 83, 83));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(DPIUtil.dip2px(10)); // Text 字体大小
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		
        Rect rect = new Rect(x, y, icon_width + x, icon_height + y);
		
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setDither(true);

		// A null source rect draws the whole bitmap scaled into rect; filtering and dithering
		// smooth that scaling.
		c.drawBitmap(_bitmap, null, rect, paint2);

	}

	@Override
	public void setAlpha(int var) {

	}

	@Override
	public void setColorFilter(ColorFilter var) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

}
