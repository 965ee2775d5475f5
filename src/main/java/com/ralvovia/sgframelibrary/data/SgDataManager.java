/*
 * Keeps a static map from names to managers; only this class can create instances, and each
 * instance stores its name.
 */
package com.ralvovia.sgframelibrary.data;

import java.util.HashMap;
import java.util.Map;

/***
 * 数据管理
 */
public class SgDataManager {
    static Map<String, SgDataManager> s_managerList = new HashMap<>();
    private String mName;

    private SgDataManager(String p_name) {
        mName = p_name;
    }

}
