/*
 * Factory that ConvenientBanner calls once for each page it instantiates.
 */
package com.ll.libraryll.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
