package com.aldalia.songli.entity;

/**
 * 产品详情 添加到购物车 返回数据
 */
public class AddToCarEntity {
    /**
     * id arrives as text, even where other entities use int ids.
     */
    public String id;
}
