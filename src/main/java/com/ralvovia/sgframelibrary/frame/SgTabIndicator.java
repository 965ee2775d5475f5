/*
 * Draws a filled bar under a row of tab views and slides it from one tab to another. scrollTo
 * sizes the bar, centers it in the new tab and, when the tabs differ, starts a 400 ms Scroller run
 * between their left edges. onDraw paints the bar at mX, then copies the Scroller's current x into
 * mX and invalidates again, so each frame schedules the next until the run ends.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SgTabIndicator extends View {

    private static Interpolator easeOutInterpolator;
    private Paint mPaint = new Paint();
    private int mRectHeight = 3;
    private int mRectWidth = 90;
    private Scroller mScroller;
    private View mFormView;
    private View mToView;
    private float mX;
    private float mLeftPadding;

    static {
        // Ease-out curve 1 + (t - 1)^5: t = 0 gives 0, t = 0.5 gives 0.96875, t = 1 gives 1, so
        // most of the travel happens early.
        easeOutInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float) (1.f + (input - 1.f) * (input - 1.f) * (input - 1.f)
                        * (input - 1.f) * (input - 1.f));
            }
        };
    }

    public SgTabIndicator(Context context) {
        this(context, null);
    }

    public SgTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no Scroller is built and the bar keeps its 90-pixel default width.
        if (!isInEditMode()) {
            mRectWidth = -1;
            mRectHeight = 3;
            mPaint.setColor(0xFF33B5E5);
            mScroller = new Scroller(context, easeOutInterpolator);
        }
    }

    public final void scrollTo(View formView, View toView) {
        if (toView == null) {
            return;
        }
        // The width is derived once, from the first target tab, and reused for later tabs; a
        // 200-pixel tab gives 140.
        if (mRectWidth <= 0) {
            toView.getWidth();
            mRectWidth = (int) (toView.getWidth() * 0.7);
        }
        mFormView = formView;
        mToView = toView;
        if (formView == null || formView == toView) {
            mX = toView.getLeft();
        } else {
            final int left = toView.getLeft();
            final int length = left - formView.getLeft();
            mScroller.startScroll(formView.getLeft(), 0, length, 0, 400);
        }
        // Integer division centers the bar in the target tab: a 200-pixel tab with a 140-pixel bar
        // gives 30.
        mLeftPadding = ((toView.getRight() - toView.getLeft()) - mRectWidth) / 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mToView != null) {
            final float left = mX + getPaddingLeft() + mLeftPadding;
            final float right = left + mRectWidth;
            final float top = getPaddingTop();
            final float bottom = getHeight() - getPaddingBottom();
            canvas.drawRect(left, top, right, bottom, mPaint);
            if (mScroller.isFinished()) {
                mScroller.abortAnimation();
            } else {
                // computeScrollOffset moves the Scroller to the current time and returns false
                // once the run has ended.
                if (!mScroller.computeScrollOffset()) {
                    mScroller.abortAnimation();
                } else {
                    mX = mScroller.getCurrX();
                    invalidate();
                }
            }
        }
    }
}
