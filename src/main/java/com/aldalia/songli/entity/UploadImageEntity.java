package com.aldalia.songli.entity;

import java.io.Serializable;

/**
 * 调用上传图片方法 返回数据
 */
public class UploadImageEntity implements Serializable {
    /**
     * flag arrives as text, so compare it as a string rather than parsing it.
     */
    public String flag; //图片状态
    public String savefile; //图片服务器路径
}
