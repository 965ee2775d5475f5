package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取祝福语列表 返回数据
 */
public class WishListEntity implements Serializable {
    /**
     * nodes : ["愿你永远幸福","永远开心"]
     */

    public List<String> nodes;
}
