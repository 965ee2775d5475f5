/*
 * ListView that swallows exceptions thrown while laying out or measuring, and measures its height
 * to fit all of its content.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 自定义ListView,主要是修复闪退的问题
 */
public class SgListView extends ListView {

	public SgListView(Context context) {
		super(context);
	}

	public SgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void layoutChildren() {
		try {
			super.layoutChildren();
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is a very large size that still fits in a MeasureSpec, so AT_MOST
		// with it lets the list report the full height of all items, whatever height spec the
		// parent passed.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		try {
			super.onMeasure(widthMeasureSpec, expandSpec);
		} catch (Exception ignored) {
		}
	}
}
