/*
 * Callback that SgBaseActivity invokes from its onResume, once for each registered listener.
 */
package com.ralvovia.sgframelibrary.frame;

public interface ISgResumeListener {

	void onResume();
}
