/*
 * Checks for an app update and parses the reply into an update model. checkUpdate sets act to 1,
 * adds the act parameter and posts to the update endpoint. toModel routes a zero-error reply under
 * act 1 to toUpdateModel and sends a nonzero error, or any other act after the switch, to the
 * parent parser. act is public here, so outside code can also change which parser handles the next
 * reply.
 */
package com.ralvovia.sgframelibrary.service.sige.update;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.update.SgUpdateModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 更新检测接口
 */

public class SgUpdateService extends SgService {

    /**
     * 当前action
     */
    public int act;


    /*================================================================================= Private ==================================================================================*/
    /**
     * 更新检测
     */
    private SgUpdateModel toUpdateModel(JSONObjectProxy value){
        // Rebinds the parameter to the 'data' object when the key exists; if that lookup gives
        // null, the method returns null instead of calling the parser.
        if(value.has("data")){
            value = value.getJSONObjectOrNull("data");
        }
        return value == null ? null : SgUpdateModel.toModel(value);
    }

    /*================================================================================= Override =================================================================================*/
    @Override
    public SgModel toModel(JSONObjectProxy value) {
        SgModel model = null;
        if(value != null){
            try{
                int error = value.getInt("error");
                if(error != 0){
                    return super.toModel(value);
                }
                switch (act){
                    // Exceptions thrown by toUpdateModel are caught below and turned into null.
                    case 1: return toUpdateModel(value);
                    default: break;
                }
            }
            catch (Exception ignore){
                return model;
            }
            // Runs for acts other than 1; for example, act 0, the field's default before
            // checkUpdate is called, lands here.
            model = super.toModel(value);
        }
        return model;
    }

    /*================================================================================= Public ==================================================================================*/

    private static final String     API_URL = "/client/User/JsonUpdate.php";

    /**
     * 1.获取更新
     */
    public void checkUpdate(OnServiceListener listener){
        act = 1;
        addParam("act","1");
        post(SgServiceConfig.baseUrl + API_URL, listener);
    }


}
