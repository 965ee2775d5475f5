package com.aldalia.songli.base;

/**
 * Callbacks run by the base screens' handlers. loadData is called again when the empty view is
 * tapped.
 */
public interface BaseListener {
    /**
     * load data
     */
    void loadData();

    /**
     * init view
     */
    void initView();

    /**
     * set data to view
     */
    void setData();

    /**
     * init header view
     */
    void initHeaderView();
}
