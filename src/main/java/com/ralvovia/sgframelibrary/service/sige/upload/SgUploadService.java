package com.ralvovia.sgframelibrary.service.sige.upload;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.upload.SgUploadImageResultModel;
import com.ralvovia.sgframelibrary.net.SgHttpClient;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import java.io.File;

/**
 * 图片上传接口
 */
public class SgUploadService extends SgService {
    /**
     * 活动当前act
     */
    private int act;

    /*================================================================================== Override =====================================================================================*/
    private SgModel toUploadImageResultModel(JSONObjectProxy value){
        // Filled step by step; an exception at any step, even after error and dsp are set,
        // discards the model and returns null.
        SgModel model = new SgUploadImageResultModel();
        try{
            ((SgUploadImageResultModel)model).error = value.getInt("error");
            ((SgUploadImageResultModel)model).dsp = value.getString("dsp");
            // Without 'data', the model keeps only error and dsp, leaving savefile and flag unset.
            if(value.has("data"))
            {
                JSONObjectProxy data = value.getJSONObject("data");
                ((SgUploadImageResultModel)model).savefile = data.getString("savefile");
                ((SgUploadImageResultModel)model).flag = data.getString("flag");
            }
        }
        catch (Exception ignore){
            model = null;
        }
        return model;
    }


    @Override
    public SgModel toModel(JSONObjectProxy value) {
        SgModel model = null;
        if(value != null){
            try{
                // If reading this code or parsing throws, the empty catch leaves model null.
                int error = value.getInt("error");
                if(error != 0){
                    return super.toModel(value);
                }
                switch (act){
                    case 1:
                        model = toUploadImageResultModel(value); break;
                    default:
                        model = super.toModel(value); break;
                }
            }
            catch (Exception ignore){

            }
        }
        return model;
    }

    /*==================================================================================== Public ======================================================================================*/
    private final String API_URL = "/client/User/JsonUploadImageForClient.php";

    /**
     * 上传图片
     */
    public void uploadImage(File file, OnServiceListener listener, SgHttpClient.OnProgressListener onUploadListener){
        act = 1;
        // Unlike the other load methods, this adds no act parameter; act only selects the local
        // parser for the reply.
        upload(SgServiceConfig.baseUrl + API_URL, file, "image/*", listener, onUploadListener);
    }
}
