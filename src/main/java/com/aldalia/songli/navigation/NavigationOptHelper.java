/*
 * Holds navigation state shared by the tab bar. A single instance, created on first request, keeps
 * mCurrentIndex, which the navigation fragment and the tab jumps read and write. It also builds
 * the four tab buttons and maps labels to icons for use when a file icon can't be decoded.
 */
package com.aldalia.songli.navigation;

import android.content.Context;

import com.aldalia.songli.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationOptHelper {

	static private NavigationOptHelper s_navigationOptHelper;

	public int mCurrentIndex = 0;

	/**
	 * Maps a tab label to its normal or focus drawable. Two different labels share the category
	 * icons, an unknown label falls back to the normal home icon, and a null label throws
	 * NullPointerException.
	 */
	static public int getDrawableId(String label, boolean isNormal) {
		int result = R.drawable.main_bottom_tab_home_normal;
		if (label.equals("首页")) {
			if (isNormal) {
				result = R.drawable.main_bottom_tab_home_normal;
			} else {
				result = R.drawable.main_bottom_tab_home_focus;
			}
		} else if (label.equals("分类") || label.equals("商城")) {
			if (isNormal) {
				result = R.drawable.main_bottom_tab_category_normal;
			} else {
				result = R.drawable.main_bottom_tab_category_focus;
			}
		} else if (label.equals("购物车")) {
			if (isNormal) {
				result = R.drawable.main_bottom_tab_cart_normal;
			} else {
				result = R.drawable.main_bottom_tab_cart_focus;
			}
		} else if (label.equals("我的")) {
			if (isNormal) {
				result = R.drawable.main_bottom_tab_personal_normal;
			} else {
				result = R.drawable.main_bottom_tab_personal_focus;
			}
		}
		return result;
	}

	/**
	 * Created on the first call and held in a static field afterwards; there is no reset.
	 */
	static public NavigationOptHelper getInstance() {
		if (s_navigationOptHelper == null) {
			s_navigationOptHelper = new NavigationOptHelper();
		}
		return s_navigationOptHelper;
	}

	/**
	 * Indices 0 to 3 match the cases in NavigationJump, and each call builds new button views.
	 */
	public List<NavigationButton> createNavigationButtons(Context context) {
		List<NavigationButton> navLabels = new ArrayList<NavigationButton>();
		NavigationButton navButton = new NavigationButton(context, 0, "首页", R.drawable.main_bottom_tab_home_normal,
				R.drawable.main_bottom_tab_home_focus);
		navLabels.add(navButton);

		navButton = new NavigationButton(context, 1, "商城", R.drawable.main_bottom_tab_category_normal,
				R.drawable.main_bottom_tab_category_focus);
		navLabels.add(navButton);

		navButton = new NavigationButton(context, 2, "购物车", R.drawable.main_bottom_tab_cart_normal,
				R.drawable.main_bottom_tab_cart_focus);
		navLabels.add(navButton);

		navButton = new NavigationButton(context, 3, "我的", R.drawable.main_bottom_tab_personal_normal,
				R.drawable.main_bottom_tab_personal_focus);
		navLabels.add(navButton);

		return navLabels;
	}
}
