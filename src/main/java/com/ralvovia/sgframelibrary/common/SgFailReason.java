/*
 * Pairs a failure category with the throwable behind it, for loading listeners to inspect.
 */
package com.ralvovia.sgframelibrary.common;

public class SgFailReason {
    public SgFailType mFailType;
    public Throwable mThrowable;
    public SgFailReason(SgFailType failType, Throwable t)
    {
        mFailType = failType;
        mThrowable = t;
    }
}
