/*
 * Holds the result of an image upload; getShowFile turns a savefile path that starts with "/" into
 * a full URL and returns other values unchanged.
 */
package com.ralvovia.sgframelibrary.model.upload;

import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class SgUploadImageResultModel  extends SgModel {
    public String savefile;//服务器文件路径
    public String flag;

    public String getShowFile(){
        return SgServiceConfig.convertPathToAbsolute(savefile);
    }
}
