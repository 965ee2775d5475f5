/*
 * A RadioButton for an image-style tab bar whose button drawable is a StateListDrawable built from
 * two RadioStateDrawable images. One image is the highlighted look, used when the button is
 * checked, or when it is pressed or focused; the other is the normal look. The public overloads
 * build that pair from resource ids or from file paths, and both pass it to the private builder.
 */
package com.calrevel.calrevel.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.calrevel.calrevel.R;

/**
 * 如果指定Radiobutton的ButtonDrawable,用于显示图片标题式tabbar最后一行选择态highlight.
 */
public class TabBarButton extends RadioButton {
    /**
     * Kept so the public overloads can construct RadioStateDrawable instances after the view
     * exists.
     */
    Context _context;

    public TabBarButton(Context context) {
        super(context);
        this._context = context;
    }

    public TabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
    }

    /**
     * stateFocusDraw is shown for highlighted states and stateNormalDraw for the rest.
     */
    private void setStateListDrawable(Drawable stateFocusDraw, Drawable stateNormalDraw) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable hightlightDraw = getResources().getDrawable(R.drawable.bottom_bar_highlight);
        // StateListDrawable picks the first entry whose states all match, so order matters. These
        // window-unfocused entries come first, so while the window lacks focus a checked button
        // also shows the normal image.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_window_focused}, stateNormalDraw);


        stateListDrawable.addState(new int[]{- android.R.attr.state_checked, -android.R.attr.state_window_focused}, stateNormalDraw);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked,
                android.R.attr.state_pressed}, stateFocusDraw);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked,
                android.R.attr.state_pressed}, stateFocusDraw);

        stateListDrawable.addState(new int[]{android.R.attr.state_checked,
                android.R.attr.state_focused}, stateFocusDraw);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked,
                android.R.attr.state_focused}, stateNormalDraw);

        // These two entries cover both checked and unchecked, so every state not matched above
        // ends here.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                stateFocusDraw); //选择状态
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked},
                stateNormalDraw); //非选择状态
        stateListDrawable.addState(new int[]{}, hightlightDraw); //无状态
        this.setButtonDrawable(stateListDrawable);
    }

    /**
     * reslut1 becomes the highlighted image and result2 the normal one, both tagged with key.
     */
    public void setStateListDrawable(String key, int reslut1, int result2) {
        RadioStateDrawable rsd1 = new RadioStateDrawable(_context, reslut1, key, true);
        RadioStateDrawable rsd2 = new RadioStateDrawable(_context, result2, key, false);

        setStateListDrawable(rsd1, rsd2);
    }

    /**
     * The first path becomes the highlighted image and the second path the normal one.
     */
    public void setStateListDrawable(String key, String result1Path, String result2Path, boolean isIndent) {
        RadioStateDrawable rsd1 = new RadioStateDrawable(_context, result1Path, key, false);
        RadioStateDrawable rsd2 = new RadioStateDrawable(_context, result2Path, key, true);

        setStateListDrawable(rsd1, rsd2);
    }
}
