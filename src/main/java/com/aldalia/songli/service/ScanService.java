/*
 * Parses a scan reply into a product id and a mark. post is overridden so every request, to
 * whatever URL the caller gives, carries act=1 and et=1 and sets act before sending. toModel
 * returns null on a nonzero error, unlike sibling services that pass error replies to the base
 * parser.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.ScanModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

import org.json.JSONException;

public class ScanService extends SgService {

    private int act;

    private ScanModel toScanModel(JSONObjectProxy data){
        ScanModel model = new ScanModel();
        try{
            model.error = data.getInt("error");
            model.dsp = data.getString("dsp");

            // Fields are read from the nested "data" object when that key exists. A missing
            // productId or mark throws, and the model becomes null.
            data = data.has("data")?data.getJSONObject("data"):data;

            model.productId = data.getString("productId");
            model.mark = data.getString("mark");
        }catch (JSONException e){
            model = null;
        }
        return model;
    }

    @Override
    public SgModel toModel(JSONObjectProxy data) {

        if(data==null) return null;

        try{
            int error = data.getInt("error");
            if (error!= 0) return null;

            switch (act){
                case 1:
                    return toScanModel(data);
                default:
                    return super.toModel(data);
            }
        } catch (JSONException e) {
            return null;
        }

    }

    @Override
    public void post(String url, OnServiceListener l) {
        act = 1;
        addParam("act", "1");
        addParam("et", "1");

        super.post(url, l);
    }
}
