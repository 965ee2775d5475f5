/*
 * A tab-bar button that carries its tab index, its name and optional tip text. When it is
 * constructed, it builds and owns the NavigationJump for its index. The two public constructors
 * differ only in whether the state drawables are given as resource ids or as strings; both are
 * passed on to setStateListDrawable.
 */
package com.calrevel.calrevel.navigation;

import android.content.Context;

public class NavigationButton extends TabBarButton {

	private Context _context;
	private int _index;
	private String _name;
	private String tipText;
	public boolean bigIcon = true;
	private boolean selected = false;
	private boolean visible = true;
	private boolean pressable = true;
	private boolean forceRefresh = false;

	private NavigationJump _h;

	private NavigationButton(Context context, int index) {
		super(context);
		_context = context;
		_index = index;
		// The jump is created once per button; NavigationFragment's check listener later calls its
		// execute when this button becomes checked.
		_h = new NavigationJump(this, index);
	}

	public NavigationButton(Context context, int index, String name, int res_selected,
			int res_selectedFocus) {
		this(context, index);
		_name = name;
		setStateListDrawable(name, res_selected, res_selectedFocus);
	}

	public NavigationButton(Context context, int index, String activityName, String res_selected, String res_selectedFocus) {
		this(context, index);
		_name = activityName;
		setStateListDrawable(activityName, res_selected, res_selectedFocus, false);
	}

	public int getIndex() {
		return _index;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public String getTipText() {
		return tipText;
	}

	public NavigationJump getNavigationJump() {
		return _h;
	};

}
