/*
 * Small device and view helpers. hasSmartBar asks Build through reflection and falls back to
 * device names, and isSmartBar caches that answer. getView inflates a layout with the inflater of
 * the current activity, else the main activity, else the application. bmpToByteArray encodes a
 * Bitmap as PNG bytes.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public class SgUtil {
	public final static int WX_THUMB_SIZE = 120;

	/**
	 * Null means not yet computed; otherwise it holds the cached hasSmartBar answer.
	 */
	private static Boolean sIsSmartBar;

	public static boolean hasSmartBar() {
		boolean hasSmartBar = false;
		try {
			// 新型号可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
			// A static method is invoked with a null target. Any failure, including a missing
			// method, falls through to the device-name check.
			hasSmartBar = (Boolean) method.invoke(null);
		} catch (Exception e) {
			hasSmartBar = false;
			// 反射失败, 根据特定型号设备判断
			if (Build.DEVICE.equals("mx2")) {
				// Only the device name "mx2" gives true; every other name stays false.
				hasSmartBar = true;
			} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
				hasSmartBar = false;
			}
		}
		return hasSmartBar;
	}

	public static boolean isSmartBar() {
		if (sIsSmartBar == null) {
			sIsSmartBar = hasSmartBar();
		}
		return sIsSmartBar;
	}


	private static LayoutInflater getLayoutInflater(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater;
	}

	private static LayoutInflater getLayoutInflater() {
		ISgActivity curActivity = SgBaseApplication
				.getInstance().getCurrentMyActivity();
		ISgMainActivity homeActivity = SgBaseApplication
				.getInstance().getMainFrameActivity();
		if (curActivity != null) {
			return getLayoutInflater(curActivity.getThisActivity());
		} else if (homeActivity != null) {
			return getLayoutInflater(homeActivity.getThisActivity());
		} else {
			return getLayoutInflater(SgBaseApplication
					.getInstance());
		}
	}

	/**
	 * Load Layout
	 */
	public static View getView(int layoutId, ViewGroup rootView) {
		View view = null;
		try {
			// With a non-null rootView, the layout is attached to rootView and rootView is
			// returned rather than the new child. Any Throwable makes this method return null.
			view = getLayoutInflater().inflate(layoutId, rootView);
		} catch (Throwable e) {
			e.printStackTrace();
			e.toString();
			view = null;
		}
		return view;
	}

	/**
	 * Bitmap to Byte Array
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens after compress, so the encoded bytes are already written and bmp
			// must not be used afterward.
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
