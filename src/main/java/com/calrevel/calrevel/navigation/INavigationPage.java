/*
 * Declares a single callback for a navigation click, taking an index, a posotion value and a name.
 */
package com.calrevel.calrevel.navigation;

public interface INavigationPage {
	void clickNavigation(int index, int posotion, String name);
}
