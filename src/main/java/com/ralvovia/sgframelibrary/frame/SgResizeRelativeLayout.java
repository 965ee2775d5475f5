/*
 * A RelativeLayout that infers when the soft keyboard shows or hides from changes in its own
 * height and reports them to an OnInputSoftListener. onSizeChanged posts the comparison to a
 * Handler so it runs after the current layout pass. A shrink of more than 80 px counts as shown. A
 * growth of more than 80 px back to within 10 px of the tallest recorded height counts as hidden.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SgResizeRelativeLayout extends RelativeLayout
{
    /**
     * Threshold in raw pixels, not dp.
     */
    private static final int SOFTKEYPAD_MIN_HEIGHT = 80;
    private OnInputSoftListener mOnInputSoftListener;

    /**
     * 0 until the first qualifying shrink records the height from before the keyboard appeared.
     */
    private int mMaxHeight = 0;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view.
     */
    private Handler mainHandler = null;

    public SgResizeRelativeLayout(Context context)
    {
        super(context);
        mainHandler = new Handler();
    }

    public SgResizeRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mainHandler = new Handler();
    }

    public final void setOnInputSoftListener(
            OnInputSoftListener onInputSoftListener)
    {
        mOnInputSoftListener = onInputSoftListener;
    }

    /*
     * This is called after onSizeChanged() @see
     * android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    /*
     * This is called first of onSizeChanged() and onLayout()
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        final int newHeight = h;
        final int oldHeight = oldh;

        mainHandler.post(new Runnable()
        {
            public void run()
            {
                // Example: a change from 1800 to 1000 gives a difference of 800; with mMaxHeight 0
                // it records 1800 and fires show. A later change from 1000 back to 1800 is within
                // 10 of 1800, so it fires hide.
                int diffHeight = oldHeight - newHeight;
                if (diffHeight > SOFTKEYPAD_MIN_HEIGHT)
                {
                    // Applies only when no height is recorded yet or the shrink starts near the
                    // recorded height, so a shrink from an already reduced height is not reported.
                    if (mMaxHeight == 0 || (mMaxHeight > 0&& Math.abs(oldHeight - mMaxHeight) < 10))
                    {
                        if (mMaxHeight < oldHeight)
                        {
                            mMaxHeight = oldHeight;
                        }
                        if (mOnInputSoftListener != null)
                        {
                            try
                            {
                                // Listener exceptions are swallowed so they cannot escape the
                                // posted Runnable.
                                mOnInputSoftListener.onShowInputSoft();
                            } catch (Exception e)
                            {
                            }
                        }
                    }
                }
                else if (newHeight - oldHeight > SOFTKEYPAD_MIN_HEIGHT)
                {
                    if (Math.abs(newHeight - mMaxHeight) < 10)
                    {
                        if (mOnInputSoftListener != null)
                        {
                            try
                            {
                                mOnInputSoftListener.onHideInputSoft();
                            } catch (Exception e)
                            {
                            }
                        }
                    }
                }
            }
        });
    }
}
