/*
 * Loads home-page data from one endpoint, telling the two request kinds apart by the "act"
 * parameter. Each load method records its kind in _act, and the toModel override uses _act to pick
 * the parser for the reply. Both parsers read error and dsp, step into a "data" object when one
 * exists, and collect the entries that convert without returning null. Any exception during
 * parsing returns a null model.
 */
package com.aldalia.songli.home;

import com.aldalia.songli.model.CatalogListModel;
import com.aldalia.songli.model.CatalogModel;
import com.aldalia.songli.model.MainPageModel;
import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.advert.SgAdvertModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class MainPageService extends SgService {
    /**
     * 1 means the main-page request and 2 the catalog list; the load methods set it before
     * posting, and toModel returns null for any other value, including the initial 0.
     */
    private int _act;

    private static final String APIURL = "/client/User/JsonMainPage.php";

    public SgModel toMainPageModel(JSONObjectProxy obj) {
        MainPageModel model = new MainPageModel();
        try {
            model.error = obj.getInt("error");
            model.dsp = obj.getString("dsp");

            // When the reply has a "data" object, adverts and catalogs are read from it; otherwise
            // they are read from the top level.
            if (obj.getJSONObjectOrNull("data") != null) {
                obj = obj.getJSONObjectOrNull("data");
            }

            // 广告.
            JSONArrayProxy array = obj.getJSONArrayOrNull("adverts");
            if (array != null) {
                for (int i = 0;i < array.length();i++) {
                    // Adverts whose conversion returns null are skipped, and the same applies to
                    // catalogs below.
                    SgAdvertModel advertModel = SgAdvertModel.toModel(array.getJSONObject(i));
                    if (advertModel != null) {
                        model.mAdvertListModel.add(advertModel);
                    }
                }
            }

            // 目录.
            array = obj.getJSONArrayOrNull("catalogs");
            if (array != null) {
                for (int i = 0;i < array.length();i++) {
                    CatalogModel catalogModel = CatalogModel.toModel(array.getJSONObject(i));
                    if (catalogModel != null) {
                        model.mCatalogListModel.addItem(catalogModel);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing "error" field, throws away the partly filled model,
            // so HomeFragment shows its network-error toast.
            model = null;
        }
        return model;
    }

    public SgModel toCatalogListModel(JSONObjectProxy obj) {
        // Returns null at once for a null reply; toMainPageModel reaches the same null through its
        // catch block.
        if (obj == null) return null;
        CatalogListModel model = new CatalogListModel();
        try {
            model.error = obj.getInt("error");
            model.dsp = obj.getString("dsp");

            if (obj.getJSONObjectOrNull("data") != null) {
                obj = obj.getJSONObjectOrNull("data");
            }

            JSONArrayProxy array = obj.getJSONArrayOrNull("catalogs");
            if (array != null) {
                for (int i = 0;i < array.length();i++) {
                    CatalogModel catalogModel = CatalogModel.toModel(array.getJSONObject(i));
                    if (catalogModel != null) {
                        model.addItem(catalogModel);
                    }
                }
            }
        } catch (Exception e) {
            model = null;
        }
        return model;
    }

    @Override
    public SgModel toModel(JSONObjectProxy obj) {
        SgModel model = null;
        switch (_act) {
            case 1:
                model = toMainPageModel(obj);
                break;
            case 2:
                model = toCatalogListModel(obj);
                break;
        }
        return model;
    }

    /**
     * 初始化首页.
     */
    public void loadInitData(OnServiceListener listener) {
        // _act and the "act" parameter are set together so the reply is parsed as the kind of data
        // that was requested.
        _act = 1;
        addParam("act", "1");
        super.post(SgServiceConfig.baseUrl + APIURL, listener);
    }

    /**
     * 目录列表.
     */
    public void loadCatalogList(OnServiceListener listener) {
        _act = 2;
        addParam("act", "2");
        super.post(SgServiceConfig.baseUrl + APIURL, listener);
    }
}
