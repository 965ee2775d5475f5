package com.ralvovia.sgframelibrary.common;

/**
 * The categories carried by SgFailReason. The Fresco listener in SgFrescoUtils reports every
 * failure as UNKNOWN.
 */
public enum SgFailType {
    /** Image can't be loaded because of some I/O error */
    IO_ERROR,
    /** Problems during image processing occurred */
    DECODING_ERROR,
    /** Something goes wrong with network */
    NETWORK_DENIED,
    /** Image can't be loaded because of OutOfMemory error */
    OUT_OF_MEMORY,
    /** Undefined error */
    UNKNOWN
}
