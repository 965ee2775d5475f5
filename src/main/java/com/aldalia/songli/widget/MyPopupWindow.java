/*
 * White popup that spans the parent's width and shows a given view with a chosen animation. It
 * closes when a finger lifts above or below that view's wheel_one child.
 */
package com.aldalia.songli.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.aldalia.songli.R;
import com.aldalia.songli.utils.ScreenUtils;

public class MyPopupWindow extends PopupWindow {

	@SuppressWarnings("deprecation")
	public MyPopupWindow(Context context, final View mMenuView, int style) {
		super(context);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ScreenUtils.dp2px(context, 44.0f) + 504);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(style);
		// 实例化一个ColorDrawable颜色为白色
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				View wheel = mMenuView.findViewById(R.id.wheel_one);
				// Without a wheel_one child, touches never dismiss the popup from here.
				if (wheel != null) {
					int bottom = wheel.getBottom();
					int top = mMenuView.findViewById(R.id.wheel_one).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The bounds come from the wheel's getTop and getBottom, which are
						// relative to its parent, while y is relative to mMenuView. Only the
						// vertical position is checked.
						if (y > bottom || y < top) {
							dismiss();
						}
					}
				}
				// Returning true consumes every touch on the menu view.
				return true;
			}
		});

	}

}
