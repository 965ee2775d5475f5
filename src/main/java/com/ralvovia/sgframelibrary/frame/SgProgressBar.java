/*
 * An indeterminate ProgressBar sized 34 dp square and centred in its parent. Every constructor
 * calls init, so views built in code and views inflated from XML get the same setup.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralvovia.sgframelibrary.common.DPIUtil;

public class SgProgressBar extends ProgressBar
{
    public SgProgressBar(Context context)
    {
        super(context);
        init();
    }

    public SgProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public SgProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
    	// These are RelativeLayout params, so the centring rule takes effect only under a
    	// RelativeLayout parent.
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
    			DPIUtil.dip2px(34), // 设置宽度
    			DPIUtil.dip2px(34)); // 设置高度
    	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);
        setIndeterminate(true);
    }
}
