/*
 * Handler whose dispatch catches and discards any Throwable, so an exception from a callback or
 * handleMessage never reaches the looper.
 */
package com.ralvovia.sgframelibrary.common;

import android.os.Handler;
import android.os.Message;

/**
 * 一个try catch然后啥也不做的handler
 */
public class SgHandler extends Handler{
    public SgHandler()
    {
        super();
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        }
        catch (Throwable t)
        {

        }
    }
}
