/*
 * Draws a fixed column of 28 index symbols in equal-height cells and reports which cell the finger
 * is over. On down or move, the touch y maps to a clamped cell index, and the listener is told
 * only when that index changes. On up or cancel the highlight clears and the end callback fires.
 * mChoose is the state shared by touch handling and onDraw.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvovia.sgframelibrary.common.DPIUtil;

/**
 * Vertical letter index bar. up/down passed to the listener are the touched cell's top and bottom.
 */
public class SgLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s, float up, float down);

        void onTouchingLetterEnd();
    }

    private static final String[] LETTERS = {"@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the highlighted symbol, or -1 when none is touched.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SgLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(DPIUtil.dip2px(12));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.RED : Color.DKGRAY);
            // Subtracting half of ascent plus descent (ascent is negative) centres the glyph
            // vertically on the cell's middle.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (float) getHeight() / LETTERS.length;
        // Example: a 560-px height gives 20-px cells, so y 45 maps to index 2, "B". A y above the
        // view or below it clamps to 0 or 27.
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / cell)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moves within the same cell do not notify the listener again.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index], cell * index, cell * (index + 1));
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) {
                    mListener.onTouchingLetterEnd();
                }
                invalidate();
                break;
        }
        // The view always consumes the event so that it keeps receiving the gesture's moves and
        // its final up.
        return true;
    }
}
