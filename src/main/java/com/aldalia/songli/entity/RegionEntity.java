package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取收货地址 省 城市 区域 街道 返回数据
 */
public class RegionEntity implements Serializable {

    /**
     * id : 500
     * name : 重庆市
     */

    public List<NodesBean> nodes;

    /**
     * One node shape serves the province, city, district and town lists alike.
     */
    public static class NodesBean {
        public int id;
        public String name;
    }
}
