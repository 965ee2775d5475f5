/*
 * Holds a product's praise flag and updated praise count after praising it.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 给产品点赞 返回数据
 */
public class PraiseInfo implements Serializable{

    /**
     * hasPraise : 1
     * praiseCount : 1
     */

    public int hasPraise;
    public int praiseCount;
}
