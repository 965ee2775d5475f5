/*
 * Callback pair with the no-argument notifications onShowInputSoft and onHideInputSoft.
 */
package com.ralvovia.sgframelibrary.frame;

public interface OnInputSoftListener {

	void onShowInputSoft();

	void onHideInputSoft();

}
