/*
 * Loads home-page and catalog data from one endpoint, using the _act field to remember which of
 * the two requests was sent so toModel can pick the parser. loadInitData and loadCatalogList each
 * set _act, add the matching "act" parameter and post. toModel dispatches on 1 or 2 and returns
 * null for any other value, including 0 before any request.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.CatalogListModel;
import com.aldalia.songli.model.CatalogModel;
import com.aldalia.songli.model.MainPageModel;
import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.advert.SgAdvertModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class MainPageService extends SgService{
    private final static String APIURL = "/client/User/JsonMainPage.php";
    private int _act;


    /**
     * 转换为主页数据模型
     * @param data
     * @return
     */
    public SgModel toMainPageModel(JSONObjectProxy data){
        // Error code and message are copied even when error is nonzero. The lists are then filled
        // from whatever arrays the reply holds, so a failure reply still gives a model, not null.
        MainPageModel models = new MainPageModel();
        try{
            models.error = data.getInt("error");
            models.dsp = data.getString("dsp");

            // Uses the nested "data" object when present, otherwise reads the arrays from the
            // envelope itself. Example: {"error":0,"dsp":"","data":{"adverts":[a,b]}} reads two
            // adverts from the nested object and no catalogs.
            data = data.getJSONObjectOrNull("data") !=null ? data.getJSONObjectOrNull("data") : data;

            JSONArrayProxy adverts = data.getJSONArrayOrNull("adverts");
            if(adverts!=null){
                for (int i=0; i < adverts.length(); i++){
                    SgAdvertModel model = SgAdvertModel.toModel(adverts.getJSONObject(i));
                    // Items the advert converter rejects with null are skipped, so the list may be
                    // shorter than the array.
                    if (model != null){
                        models.mAdvertListModel.add(model);
                    }
                }
            }

            JSONArrayProxy catalogs = data.getJSONArrayOrNull("catalogs");
            if (catalogs!=null){
                for (int i=0; i < catalogs.length(); i++){
                    CatalogModel model = CatalogModel.toModel(catalogs.getJSONObject(i));
                    if (model!=null) {
                        models.mCatalogListModel.addItem(model);
                    }
                }
            }
        }catch (Exception e){
            // A null data argument or any parsing failure ends here, and the method returns null.
            models = null;
        }

        return models;
    }


    /**
     * 转换为分类数据列表
     * @param data
     * @return
     */
    public SgModel toCatalogListModel(JSONObjectProxy data){
        CatalogListModel model = null;
        // Unlike toMainPageModel, a null reply is checked up front instead of relying on the
        // catch.
        if (data==null) return model;

        try {
            model = new CatalogListModel();
            model.error = data.getInt("error");
            model.dsp = data.getString("dsp");

            data = data.getJSONObjectOrNull("data")!=null?data.getJSONObjectOrNull("data"):data;

            JSONArrayProxy catalogs = data.getJSONArrayOrNull("catalogs");
            if (catalogs != null) {
                for (int i = 0; i < catalogs.length(); i++) {
                    CatalogModel item = CatalogModel.toModel(catalogs.getJSONObject(i));
                    if (item != null) {
                        model.addItem(item);
                    }
                }
            }
        }catch (Exception e){
            model = null;
        }

        return model;
    }

    @Override
    public SgModel toModel(JSONObjectProxy data) {

        switch (_act){
            case 1:
                return toMainPageModel(data);
            case 2:
                return toCatalogListModel(data);
        }

        return null;
    }

    /**
     * 加载主页数据
     * @param l
     */
    public void loadInitData(OnServiceListener l){
        _act = 1;

        addParam("act", "1");
        super.post(SgServiceConfig.baseUrl+APIURL, l);

    }

    /**
     * 加载分类数据
     * @param l
     */
    public void loadCatalogList(OnServiceListener l){
        _act = 2;
        addParam("act", "2");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }
}
