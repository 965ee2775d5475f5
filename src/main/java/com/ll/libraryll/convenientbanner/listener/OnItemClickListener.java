/*
 * Receives the index of the banner page that was clicked.
 */
package com.ll.libraryll.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
