/*
 * Holds the home screen data: two advert lists of the same shape, and a list of catalog entries
 * with praise status and counts.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取首页 返回数据
 */
public class HomeEntity implements Serializable {

    /**
     * Shares AdvertsBean with adverts; the two lists differ only by field name.
     */
    public List<AdvertsBean> adverts1;
    public List<AdvertsBean> adverts;

    public static class AdvertsBean {
        /**
         * id : 15
         * link : www.baidu.com
         * title : 百度
         */

        public int id;
        public String link;
        public String title;
        public String image;
    }

    /**
     * 4:编号
     * hasPraise : 0
     * praiseCount : 0
     * title : 产品名称
     * image : http://img.domain.com/folder/xxxx.jpg
     */


    public List<CatalogsBean> catalogs;

    public static class CatalogsBean {
        public int id;
        public int hasPraise;
        public int praiseCount;
        public String title;
        public String image;
    }
}
