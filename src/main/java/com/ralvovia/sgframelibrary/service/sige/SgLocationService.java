/*
 * Loads the location list and turns the reply into an SgLocationListModel. loadList sets act to 1
 * before posting. toModel, which SgService calls when the reply arrives, uses act to pick the
 * parser. A reply with a non-zero error falls back to the base error model.
 */
package com.ralvovia.sgframelibrary.service.sige;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.location.SgLocationListModel;
import com.ralvovia.sgframelibrary.model.location.SgLocationModel;

public class SgLocationService extends SgService {
    /*路径*/
    private static final String API_URL = "/client/User/JsonLocation.php";
    /*功能*/
    private int act;

    /**
     * error and dsp are copied only when present, while id and name are required. Any failure,
     * including a null input, yields null.
     */
    public SgModel toLocationModel(JSONObjectProxy jsonObjectProxy){
        SgLocationModel locationModel = new SgLocationModel();
        try{
            if(jsonObjectProxy.has("error")){
                locationModel.error = jsonObjectProxy.getInt("error");
            }
            if(jsonObjectProxy.has("dsp")){
                locationModel.dsp = jsonObjectProxy.getString("dsp");
            }
            locationModel.id = jsonObjectProxy.getInt("id");
            locationModel.name = jsonObjectProxy.getString("name");
        }catch (Exception e){
            locationModel = null;
        }
        return locationModel;
    }

    /**
     * Nodes are read from "data" when the reply wraps them, and otherwise from the top level.
     * Locations that fail to convert are skipped, but an exception while reading a node discards
     * the whole list.
     */
    public SgModel toListModel(JSONObjectProxy jsonObjectProxy){
        SgLocationListModel listModel;
        try{
            listModel = new SgLocationListModel();

            JSONObjectProxy dataObjectProxy;
            if(jsonObjectProxy.has("data")){
                dataObjectProxy = jsonObjectProxy.getJSONObject("data");
            }else{
                dataObjectProxy = jsonObjectProxy;
            }
            JSONArrayProxy listData = dataObjectProxy.getJSONArrayOrNull("nodes");
            if(listData != null){
                for(int i = 0; i < listData.length(); i++){
                    JSONObjectProxy locationObjectProxy = listData.getJSONObject(i);
                    SgLocationModel locationModel = (SgLocationModel)toLocationModel(locationObjectProxy);
                    if(locationModel != null){
                        listModel.add(locationModel);
                    }
                }
            }
        }catch (Exception e){
            listModel = null;
        }
        return listModel;
    }

    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgModel model = null;
        if(jsonObjectProxy != null){
            try{
                // "error" is required: without it toModel returns null, which SgService reports as
                // failure(null).
                int error = jsonObjectProxy.getInt("error");
                if(error != 0){
                    return super.toModel(jsonObjectProxy);
                }
                switch (act){
                    case 1:
                        return toListModel(jsonObjectProxy);
                    default:
                        break;
                }
            }catch (Exception e){
                return model;
            }
            return super.toModel(jsonObjectProxy);
        }
        return model;
    }

    public void loadList(OnServiceListener onServiceListener){
        // act must be set before post, because toModel reads it when the response arrives. "act"
        // also stays in the instance's parameters for later requests.
        act = 1;
        addParam("act", "1");
        post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
    }
}
