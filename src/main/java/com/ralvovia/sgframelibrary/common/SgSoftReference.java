/*
 * Soft reference that also carries one arbitrary tag object, set and read through setTag and
 * getTag.
 */
package com.ralvovia.sgframelibrary.common;

import java.lang.ref.SoftReference;

public class SgSoftReference <T> extends SoftReference<T>
{
	private Object mTag = null;
	public SgSoftReference(T referent)
	{
		super(referent);
	}
	public void setTag(Object tag)
	{
		mTag = tag;
	}
	public Object getTag()
	{
		return mTag;
	}
}
