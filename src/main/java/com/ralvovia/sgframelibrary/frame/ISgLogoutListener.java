/*
 * Empty class whose instances SgBaseActivity collects through addLogoutListener.
 */
package com.ralvovia.sgframelibrary.frame;

public class ISgLogoutListener {
}
