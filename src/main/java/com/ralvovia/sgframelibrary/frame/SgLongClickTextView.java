/*
 * TextView that runs the normal long-click handling but always reports the long click as
 * unhandled, returning false even when that handling throws.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 长按后始终返回false的文本控件
 */
public class SgLongClickTextView extends TextView {

	public SgLongClickTextView(Context context) {
		super(context);
	}

	public SgLongClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SgLongClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performLongClick() {
        try {
                super.performLongClick();
                return false;
        }catch(Exception ignored){}
        return false;
	}

}
