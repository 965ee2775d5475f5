/*
 * Reads a scan result's mark string and integer productId from JSON. A null input throws inside
 * the try, and because the catch takes any Exception, the caller gets null.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * Model：扫一扫结果表
 *
 */
public class ScanningEventModel extends SgModel {
    /**
     * 项目来源，0：动/静态二维码应用  1：二代炼乳段和奶站 3：上海奶站高温灭菌
     */
    public String mark;
    /** 分类主键 */
    public int productId;

    public static ScanningEventModel toModel(JSONObjectProxy data) {
        ScanningEventModel t = new ScanningEventModel();
        try {
            t.mark = data.getString("mark");
            t.productId = data.getInt("productId");
        } catch (Exception e) {
            t = null;
        }
        return t;
    }
}
