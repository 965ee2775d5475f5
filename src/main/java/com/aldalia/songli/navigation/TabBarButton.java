/*
 * A tab-bar RadioButton whose button image is a StateListDrawable. Both public overloads build a
 * "focus" and a "normal" RadioStateDrawable with the same label name, from resource ids or from
 * names, and hand them to the private method. That method maps each view state to one of the two
 * images.
 */
package com.aldalia.songli.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.aldalia.songli.R;

public class TabBarButton extends RadioButton {
	/**
	 * Kept so the public overloads can build RadioStateDrawable objects after construction.
	 */
	Context _context;

	public TabBarButton(Context context) {
		super(context);

		_context = context;
	}

	public TabBarButton(Context context, AttributeSet attrSet) {
		super(context, attrSet);

		_context = context;
	}

	private void setStateListDrawable(Drawable drawableFocus, Drawable drawableNormal) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable highlight = getResources().getDrawable(R.drawable.bottom_bar_highlight);
		// A StateListDrawable shows the first entry whose state set matches, so the order of these
		// entries decides the image. While the window lacks focus, the normal image is shown
		// whether or not the tab is checked.
		stateListDrawable.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_window_focused }, drawableNormal);
		stateListDrawable.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_window_focused }, drawableNormal);
		// A press shows the focus image, whether or not the tab is checked.
		stateListDrawable.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_pressed }, drawableFocus);
		stateListDrawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed }, drawableFocus);
		// With keyboard focus, only a checked tab shows the focus image; an unchecked focused tab
		// stays normal.
		stateListDrawable.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused }, drawableFocus);
		stateListDrawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused }, drawableNormal);
		// When no earlier entry matches, the checked state alone decides: checked shows the focus
		// image and unchecked shows the normal one.
		stateListDrawable.addState(new int[] { android.R.attr.state_checked }, drawableFocus);
		stateListDrawable.addState(new int[] { -android.R.attr.state_checked }, drawableNormal);
		stateListDrawable.addState(new int[] {  }, highlight);
		setButtonDrawable(stateListDrawable);
	}

	public void setStateListDrawable(String name, int resIdForFocus, int resIdForNormal) {
		Drawable drawableFocus = new RadioStateDrawable(_context, resIdForFocus, name, true);
		Drawable drawableNormal = new RadioStateDrawable(_context, resIdForNormal, name, false);

		setStateListDrawable(drawableFocus, drawableNormal);
	}
	
	public void setStateListDrawable(String name, String focusName, String normalName, boolean dummy) {
		Drawable drawableFocus = new RadioStateDrawable(_context, focusName, name, false);
		Drawable drawableNormal = new RadioStateDrawable(_context, normalName, name, true);

		setStateListDrawable(drawableFocus, drawableNormal);
	}
}
