/*
 * Callback pair: showView receives a panel id and a view id, while hideView takes no arguments.
 */
package com.ralvovia.sgframelibrary.frame;

public interface ISgDisplayListener {

	void showView(int panelId, int viewId);

	void hideView();

}
