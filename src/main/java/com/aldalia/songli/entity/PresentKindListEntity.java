/*
 * Holds the category tree: each top-level node holds childs, and ChildsBean nests its own childs,
 * so the tree can go to any depth.
 */
package com.aldalia.songli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取礼品种类列表 返回数据
 */
public class PresentKindListEntity  implements Serializable {


    public List<NodesBean> nodes;

    public static class NodesBean {

        public String id;
        /**
         * parentId and id are Strings; level and displaySort are ints.
         */
        public String parentId;
        public int level;
        public String name;
        public String ename;
        public String mask;
        public int weight;
        public int displaySort;
        public String icon;
        public List<ChildsBean> childs;

        public static class ChildsBean{
            public String id;
            public String parentId;
            public int level;
            public String name;
            public String ename;
            public String mask;
            public int weight;
            public int displaySort;
            public String icon;
            /**
             * Recursive field; code walking the tree has to stop where childs is null or empty.
             */
            public List<ChildsBean> childs;
        }
    }
}
