/*
 * Holds one product row of a product list, built from a JSON object by toModel and formatted for
 * display by the getters. toModel returns null for a null input or when any read throws, so
 * callers must check for null. Image paths are turned into full URLs through SgServiceConfig.
 */
package com.ralvovia.sgframelibrary.model.mall.product;

import android.view.View;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

public class SgProductListItemModel extends SgModel {
    public int mpId;
    public String mpTitle;//产品标题
    public String mpSerial;//产品序列号
    public String mpImage1;//产品图片1
    public String mpMarketPrice;//市场价
    public String mpPrice;//线上售价
    public int praiseCount;//点赞数量
    public View cacheView;//列表缓存已经创建的控件

    /**
     * A relative path starting with "/" gets the configured root URL put in front of it; any other
     * value is returned unchanged.
     */
    public String getImage1() {
        return SgServiceConfig.convertPathToAbsolute(mpImage1);
    }

    public String getShowName() {
        return mpTitle;
    }

    public String getShowPrice() {
        return "￥" + mpPrice;
    }

    /**
     * Counts above 10000 are shown in units of ten thousand, cut down by integer division: 25000
     * gives "2万+" and 19999 gives "1万+", while exactly 10000 stays "10000".
     */
    public String showPraiseCountText(){
        if(praiseCount > 10000){
            return String.format("%d万+", praiseCount / 10000);
        }else{
            return String.format("%d", praiseCount);
        }
    }

    public static SgProductListItemModel toModel(JSONObjectProxy jsonObjectProxy){
        SgProductListItemModel model = null;
        if(jsonObjectProxy != null){
            model = new SgProductListItemModel();
            try{
                model.mpId = jsonObjectProxy.getInt("id");
                model.mpTitle = jsonObjectProxy.getString("title");
                model.mpSerial = jsonObjectProxy.getString("serial");
                model.mpMarketPrice = jsonObjectProxy.getString("marketPrice");
                model.mpPrice = jsonObjectProxy.getString("price");
                model.mpImage1 = jsonObjectProxy.getString("image1");
                model.praiseCount = jsonObjectProxy.getIntegerValue("praiseCount", 0);
            }catch (JSONException e){
                model = null;
            }
        }
        return model;
    }
}
