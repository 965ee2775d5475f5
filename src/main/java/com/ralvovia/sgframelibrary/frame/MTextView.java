/*
 * A TextView whose setMText simply forwards to setText, adding no behaviour of its own.
 */
package com.ralvovia.sgframelibrary.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MTextView extends TextView {

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(CharSequence text) {
        setText(text);
    }
}
