/*
 * Callback for a page that handles a press on a bottom navigation button.
 */
package com.aldalia.songli.navigation;

public interface INavigationPage {

	/**
	 * 处理点击导航按钮.
	 * 
	 * @param resIdBtnPressed
	 */
	public void clickNavigation(int index, int resIdBtnPressed, String label);

}
