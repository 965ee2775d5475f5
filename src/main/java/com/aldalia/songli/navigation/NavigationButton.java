/*
 * A tab bar button that carries its tab index, its label and the NavigationJump built for that
 * index; the navigation fragment also uses the index as the button's view id.
 */
package com.aldalia.songli.navigation;

import android.content.Context;

public class NavigationButton extends TabBarButton {
	private String label;
	private boolean selected = false;
	private boolean enabled = true;
	private boolean visible = true;
	public boolean useBigIcon = true;
	private boolean jumpSkipped = false;

	private NavigationJump navigationJump;

	private Context _context;

	private int _index;

	private String _name;

	/**
	 * Every public constructor runs this first, so each button has a jump bound to its own index
	 * before its drawables are set.
	 */
	private NavigationButton(Context context, int index) {
		super(context);
		_context = context;
		_index = index;
		navigationJump = new NavigationJump(this, index);
	}

	/**
	 * 从资源文件中生成Button.
	 */
	public NavigationButton(Context context, int index, String name, int resId1, int resId2) {
		this(context, index);
		_name = name;
		// The focus resource is passed before the normal one.
		setStateListDrawable(name, resId2, resId1);
	}

	/**
	 * 从文件中生成Buttton.
	 */
	public NavigationButton(Context context, int index, String name, String resFile1, String resFile2) {
		this(context, index);
		_name = name;
		setStateListDrawable(name, resFile1, resFile2, false);
	}

	public int getIndex() {
		return _index;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setJumpSkipped(boolean flag) {
		jumpSkipped = flag;
	}

	public String getLabel() {
		return this.label;
	}

	public NavigationJump getNavigationJump() {
		return navigationJump;
	}
}
