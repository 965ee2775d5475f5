/*
 * Draws the 27 index characters in equal vertical slots and turns a touch into a slot index. It
 * then looks up that character in the caller's alphaIndexer and moves the caller's ListView to the
 * stored position. Touches do nothing until both setters have been called.
 */
package com.aldalia.songli.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.aldalia.songli.utils.ScreenUtils;

import java.util.HashMap;

/**
 * A vertical "#", A-Z index. Touching a letter scrolls the list to the first row of that letter.
 */
public class QuickAlphabeticBar extends View {

    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private HashMap<String, Integer> alphaIndexer;
    private ListView listView;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScreenUtils.dp2px(context, 12));
    }

    /**
     * Letter to the position of its first row in the list.
     */
    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            // Each letter is centred in its slot, with the baseline half the text size below the
            // slot's middle.
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f,
                    itemHeight * i + (itemHeight + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps the touch height to a slot; e.g. height 540 gives 20 px per slot, and y 45 gives
        // index 2, the letter B. An index below 0 or past Z is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        if (index >= 0 && index < LETTERS.length() && alphaIndexer != null && listView != null) {
            Integer position = alphaIndexer.get(String.valueOf(LETTERS.charAt(index)));
            // A letter with no rows has no entry and leaves the list where it is.
            if (position != null) {
                listView.setSelection(position);
            }
        }
        // Always true, so the bar keeps receiving move events and a drag keeps jumping.
        return true;
    }
}
