package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * Model：Scan-请求扫一扫内容
 *
 */
public class ScanModel extends SgModel {
    /**
     * 项目来源，0：动/静态二维码应用  1：二代炼乳段和奶站 3：上海奶站高温灭菌
     */
    public String mark;
    /** 分类主键 */
    public String productId;
}
