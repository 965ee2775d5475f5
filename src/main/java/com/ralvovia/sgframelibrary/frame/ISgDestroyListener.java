/*
 * Callback that SgBaseActivity invokes from its onDestroy, once for each registered listener.
 */
package com.ralvovia.sgframelibrary.frame;

public interface ISgDestroyListener {

    void onDestroy();
}
