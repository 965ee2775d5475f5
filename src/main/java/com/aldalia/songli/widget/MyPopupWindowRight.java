/*
 * Focusable white popup that shows a given view with a chosen animation. It is sized to four
 * fifths of the screen width and the full screen height minus the status bar.
 */
package com.aldalia.songli.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.aldalia.songli.utils.ScreenUtils;

public class MyPopupWindowRight extends PopupWindow {

	@SuppressWarnings("deprecation")
	public MyPopupWindowRight(Context context, final View mMenuView, int style) {
		super(context);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ScreenUtils.getScreenWidth(context) / 5 * 4);
		// 设置弹出窗体的高
		this.setHeight(ScreenUtils.getScreenHeight(context) - ScreenUtils.getStatusHeight(context));
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(style);
		// 实例化一个ColorDrawable颜色为白色
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
