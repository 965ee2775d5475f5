/*
 * Horizontal scroll view that ignores every touch whose y, in view coordinates, lies above the
 * dimension resource ag_. The check applies to dispatch, interception and touch handling alike.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.ralvovia.sgframelibrary.R;

/**
 * 横向的标题
 */
public class SgNaviHorizontalScrollView extends HorizontalScrollView {
	private float touchY=-1;
	private float touchThreshold=-1;

	public SgNaviHorizontalScrollView(Context context, AttributeSet attrs,
                                      int defStyle) {
		super(context, attrs, defStyle);
	}

	public SgNaviHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SgNaviHorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * Reads the threshold from resources on every event; with a threshold of 20 px, a touch at y
	 * 10 is rejected and one at y 20 is accepted.
	 */
	private boolean main_touch(MotionEvent ev){
		touchY=ev.getY();
		touchThreshold=getContext().getResources().getDimension(R.dimen.ag_);
		if(touchY<touchThreshold){
			return false;
		}
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false from dispatch for a down event means this view gets no further events of
		// that gesture.
		if(!main_touch(ev))
			return false;
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!main_touch(ev))
			return false;		
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!main_touch(ev))
			return false;		
		return super.onTouchEvent(ev);
	}

}
