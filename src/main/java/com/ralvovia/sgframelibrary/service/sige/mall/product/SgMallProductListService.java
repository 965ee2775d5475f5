/*
 * Fetches product lists from two endpoints and parses either reply into a list model of product
 * items. loadProductList sets act to 1 and posts to the product-list path; loadProductList2 sets
 * act to 2 and posts to the virtual-catalog path. toModel sends a zero-error reply for either act
 * to toProductListModel, which copies error and dsp, unwraps 'data' when present and converts each
 * entry of the 'nodes' array. Nonzero error codes and other acts go to the parent parser. act is
 * read when the reply is parsed, so it holds whichever load call ran last.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.product;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListItemModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 商品列表接口
 */
public class SgMallProductListService extends SgService {

    /**
     * 当前act操作
     */
    private int act;

    /*================================================================================= Private ===================================================================================*/
    private SgModel toProductListModel(JSONObjectProxy value){
        // Created up front so fields can be filled as parsing proceeds; any exception discards the
        // partly filled model and returns null.
        SgModel model = new SgProductListModel();
        try{
            ((SgProductListModel)model).error = value.getInt("error");
            ((SgProductListModel)model).dsp = value.getString("dsp");
            JSONObjectProxy jo = value;
            if(value.has("data")){
                jo = value.getJSONObject("data");
            }
            // The array may sit directly in the reply or inside 'data'.
            JSONArrayProxy ja = jo.getJSONArray("nodes");
            JSONObjectProxy item;
            for(int j=0; j<ja.length(); j++){
                item = ja.getJSONObject(j);
                SgProductListItemModel vmodel = SgProductListItemModel.toModel(item);
                // Items for which the item parser returns null are skipped, so the list can be
                // shorter than 'nodes'; for example, three nodes with one returning null yield two
                // items.
                if(vmodel != null){
                    ((SgProductListModel)model).add(vmodel);
                }
            }
        }
        catch (Exception ignore){
            model = null;
        }
        return model;
    }

    /*================================================================================= Override ==================================================================================*/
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
                    // Both endpoints share the list format, so acts 1 and 2 use one parser.
                    case 1:
                    case 2:
                        model = toProductListModel(value);
                        break;
                    default:
                        model = super.toModel(value);
                        break;
                }
            }
            catch (Exception ignore){

            }
        }
        return model;
    }

    /*================================================================================== Public ===================================================================================*/

    private static final String     APIURL = "/client/User/JsonProductList.php";

    /**
     * 获取商品列表
     */
    public void loadProductList(OnServiceListener listener){
        act = 1;
        // Sent as a string that matches the act field, so the request and the later parse agree.
        addParam("act","1");
        post(SgServiceConfig.baseUrl + APIURL, listener);
    }

    private static final String     APIURL2 = "/client/User/JsonVirtualCatalogProductList.php";

    /**
     * 获取虚拟分类商品列表
     */
    public void loadProductList2(OnServiceListener listener){
        act = 2;
        // Same pattern as loadProductList, with act 2 selecting the shared list parser for the
        // second endpoint.
        addParam("act","2");
        post(SgServiceConfig.baseUrl + APIURL2, listener);
    }
}
