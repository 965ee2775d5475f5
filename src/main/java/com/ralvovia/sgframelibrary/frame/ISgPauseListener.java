/*
 * Callback that SgBaseActivity invokes from its onPause, once for each registered listener.
 */
package com.ralvovia.sgframelibrary.frame;

public interface ISgPauseListener {

	void onPause();
}
