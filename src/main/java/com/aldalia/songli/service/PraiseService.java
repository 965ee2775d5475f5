/*
 * Sends like and like-info requests to one endpoint and parses each reply by the act set for the
 * last request. praise (act 1) has no converter, so its successful reply goes to the base parser
 * with the full envelope. praiseInfo (act 2) unwraps the nested "data" object into a PraiseModel.
 * A nonzero error goes to the base parser, and a JSON error gives null.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.PraiseModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

/**
 * 点赞服务
 */
public class PraiseService extends SgService {
    private static final String APIURL = "/client/User/JsonPraise.php";
    private int act;


    private PraiseModel toPraiseModel(JSONObjectProxy data){
        // The nested "data" lookup can give null; in that case this returns null instead of
        // calling the converter.
        if(data==null) return null;
        return PraiseModel.toModel(data);
    }



    @Override
    public SgModel toModel(JSONObjectProxy data) {

        if (data!=null){
            try {
                int error = data.getInt("error");
                if (error!=0){
                    return super.toModel(data);
                }

                JSONObjectProxy raw = data;
                if (data.has("data")){
                    data = data.getJSONObjectOrNull("data");
                }

                switch (act){
                    case 2:
                        return toPraiseModel(data);
                    default:
                        return super.toModel(raw);
                }
            } catch (JSONException e) {
                return null;
            }
        }

        return null;
    }

    public void praise(OnServiceListener l){
        act = 1;
        addParam("act", "1");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 加载点赞数据
     * @param l
     */
    public void praiseInfo(OnServiceListener l) {
        act = 2;
        addParam("act", "2");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }
}
