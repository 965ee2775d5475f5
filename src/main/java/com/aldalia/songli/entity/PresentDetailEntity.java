/*
 * Holds a product's full detail under productData: base attributes, description content, and a
 * colors list in which each color holds its sizes. The color and each size both carry an InfoBean
 * with price, stock and ids, so a chosen color and size lead to the info to show. In the sample,
 * base.defaultColorId 21 and defaultSizeId 5 match color id 21 and size id 5, whose info has stock
 * 790 and price 22.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取产品详情 返回数据
 */
public class PresentDetailEntity implements Serializable{

    /**
     * productData : {"colors":[{"sizes":[{"index":0,"state":-1,"id":5,"prototypeId":19,"productId":455,"name":"单一尺寸","info":{"barCode":"A170101","price":"22","costprice":"22","id":250,"productId":455,"salesVolume":0,"stock":790,"sizeId":5,"colorId":21,"promotionPrice":"22","state":0},"ladders":[]}],"index":0,"state":-1,"id":21,"productId":455,"prototypeId":19,"name":"小吧","info":{"barCode":"","price":"","costprice":"","id":0,"productId":0,"salesVolume":0,"stock":2121,"sizeId":0,"colorId":0,"promotionPrice":"","state":0},"ladders":[]}],"content":"创天使亦无产品介绍","base":{"id":455,"name":"VKT-A4112","defaultColorId":21,"defaultSizeId":5,"store":2121,"salesVolume":0,"marketPrice":"11","price":"22","placeOfOrigin":"传到擦说减擦","image2":"","image3":"","state":0,"describe":"多你忽略任务水电费","prototypeId":19,"brand":"库还","catalogId":"大庄包 慢慢来不插","useCatalog":0,"serial":"可能编号111"}}
     */

    public ProductDataBean productData;

    public static class ProductDataBean {
        /**
         * colors : [{"sizes":[{"index":0,"state":-1,"id":5,"prototypeId":19,"productId":455,"name":"单一尺寸","info":{"barCode":"A170101","price":"22","costprice":"22","id":250,"productId":455,"salesVolume":0,"stock":790,"sizeId":5,"colorId":21,"promotionPrice":"22","state":0},"ladders":[]}],"index":0,"state":-1,"id":21,"productId":455,"prototypeId":19,"name":"小吧","info":{"barCode":"","price":"","costprice":"","id":0,"productId":0,"salesVolume":0,"stock":2121,"sizeId":0,"colorId":0,"promotionPrice":"","state":0},"ladders":[]}]
         * content : 创天使亦无产品介绍
         * base : {"id":455,"name":"VKT-A4112","defaultColorId":21,"defaultSizeId":5,"store":2121,"salesVolume":0,"marketPrice":"11","price":"22","placeOfOrigin":"传到擦说减擦","image2":"","image3":"","state":0,"describe":"多你忽略任务水电费","prototypeId":19,"brand":"库还","catalogId":"大庄包 慢慢来不插","useCatalog":0,"serial":"可能编号111"}
         */

        public String content;
        /**
         * Product-wide attributes; defaultColorId and defaultSizeId refer by id to entries in
         * colors and their sizes.
         */
        public BaseBean base;
        /**
         * Each color lists its own sizes, so sizes are looked up within the selected color.
         */
        public List<ColorsBean> colors;

        public static class BaseBean {
            /**
             * id : 455
             * name : VKT-A4112
             * defaultColorId : 21
             * defaultSizeId : 5
             * store : 2121
             * salesVolume : 0
             * marketPrice : 11
             * price : 22
             * placeOfOrigin : 传到擦说减擦
             * image2 :
             * image3 :
             * state : 0
             * describe : 多你忽略任务水电费
             * prototypeId : 19
             * brand : 库还
             * catalogId : 大庄包 慢慢来不插
             * useCatalog : 0
             * serial : 可能编号111
             */

            public int id;
            public String name;
            public int defaultColorId;
            public int defaultSizeId;
            /**
             * In the sample, store 2121 equals the stock in the color-level info, while the
             * size-level info has 790.
             */
            public int store;
            public int salesVolume;
            /**
             * Prices are strings; the sample has market price 11 and price 22.
             */
            public String marketPrice;
            public String price;
            public String placeOfOrigin;
            /**
             * Five image slots; the sample gives image2 and image3 as empty strings, so empty
             * slots occur.
             */
            public String image1;
            public String image2;
            public String image3;
            public String image4;
            public String image5;
            public int state;
            public String describe;
            public int prototypeId;
            public String brand;
            /**
             * Held as a String, and the sample puts free text here.
             */
            public String catalogId;
            public int useCatalog;
            public String serial;
        }

        /**
         * One color of the product, with its own info and the sizes available in it.
         */
        public static class ColorsBean {
            /**
             * sizes : [{"index":0,"state":-1,"id":5,"prototypeId":19,"productId":455,"name":"单一尺寸","info":{"barCode":"A170101","price":"22","costprice":"22","id":250,"productId":455,"salesVolume":0,"stock":790,"sizeId":5,"colorId":21,"promotionPrice":"22","state":0},"ladders":[]}]
             * index : 0
             * state : -1
             * id : 21
             * productId : 455
             * prototypeId : 19
             * name : 小吧
             * info : {"barCode":"","price":"","costprice":"","id":0,"productId":0,"salesVolume":0,"stock":2121,"sizeId":0,"colorId":0,"promotionPrice":"","state":0}
             * ladders : []
             */

            public int index;
            /**
             * In the sample, both the color and its size have state -1 and index 0.
             */
            public int state;
            public int id;
            public int productId;
            public int prototypeId;
            public String name;
            public String image;
            /**
             * Color-level info; in the sample its price fields are empty and its ids are 0, while
             * the size-level info holds price 22 and real ids.
             */
            public InfoBean info;
            public List<SizeBean> sizes;
            /**
             * Element type is Object, so entries need casting; the sample list is empty.
             */
            public List<Object> ladders;

            /**
             * Shared by ColorsBean.info and SizeBean.info; in the size-level sample it links back
             * through productId 455, sizeId 5 and colorId 21.
             */
            public static class InfoBean {
                /**
                 * barCode :
                 * price :
                 * costprice :
                 * id : 0
                 * productId : 0
                 * salesVolume : 0
                 * stock : 2121
                 * sizeId : 0
                 * colorId : 0
                 * promotionPrice :
                 * state : 0
                 */

                public String barCode;
                public String price;
                /**
                 * costprice and promotionPrice sit beside price; all three are strings, each 22 in
                 * the size-level sample.
                 */
                public String costprice;
                public int id;
                public int productId;
                public int salesVolume;
                public int stock;
                public int sizeId;
                public int colorId;
                public String promotionPrice;
                public int state;
            }

            /**
             * One size within a color; it has the same fields as ColorsBean except sizes, and its
             * info uses ColorsBean's InfoBean.
             */
            public static class SizeBean  {
                /**
                 * index : 0
                 * state : -1
                 * id : 5
                 * prototypeId : 19
                 * productId : 455
                 * name : 单一尺寸
                 * info : {"barCode":"A170101","price":"22","costprice":"22","id":250,"productId":455,"salesVolume":0,"stock":790,"sizeId":5,"colorId":21,"promotionPrice":"22","state":0}
                 * ladders : []
                 */

                public int index;
                public int state;
                public int id;
                public int prototypeId;
                public int productId;
                public String name;
                public String image;
                public InfoBean info;
                public List<Object> ladders;

            }
        }
    }
}
