/*
 * Callback that RecyclerViewWithFooter posts when its idle footer comes into view.
 */
package com.ll.libraryll.baserecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
