/*
 * Holds one page of products for a listing, each with id, title, serial, prices as strings, an
 * image, a time, a praise count, and catalog id and name.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取产品列表 返回数据
 */
public class PresentListEntity implements Serializable {
  
    public int maxPage;
    public String page;
    public int recordCount;
    public int iCount;
    public List<NodesBean> nodes;

    public static class NodesBean {
        /**
         * id : 460
         * title : 111
         * serial : VKT-A4214
         * price : 2211
         * marketPrice : 22121
         * addtime : 1970/1/1 8:00:00
         * praiseCount : 0
         * catalogId : null
         * catalogName : null
         */

        public int id;
        public String title;
        public String price;
        public String marketPrice;
        public String serial;
        public String image1;
        public String addtime;
        public int praiseCount;
        /**
         * The sample shows null for both catalog fields, so they can be absent.
         */
        public String catalogId;
        public String catalogName;

    }
}
