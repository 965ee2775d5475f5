/*
 * Converts one size entry of a product, together with its nested info object and optional ladder
 * list, from JSON into a model. toModel reads the scalar fields first. It then requires "info" and
 * its SgProductInfoModel conversion to succeed, and only after that collects ladders. A null
 * input, a missing or unconvertible info, or any JSONException yields null.
 */
package com.ralvovia.sgframelibrary.model.mall.product;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SgProductSizeModel extends SgModel {
    public int sizeId;
    public String sizeName;//尺码名称
    public String sizeImage;//尺码图片
    public int sizeIndex;//尺码排序
    public int productId;
    public int colorId;
    public int state;//状态
    public int prototypeId;//原型编号
    public SgProductInfoModel info;//商品信息
    public List<SgProductLadderModel> ladders;//梯阶数据

    /**
     * Null ladders are ignored, so ladder entries whose conversion returns null are dropped
     * silently. The list is created on the first accepted entry and stays null when none is added.
     */
    public void addLadder(SgProductLadderModel ladderModel) {
        if (ladderModel != null) {
            if (ladders == null) {
                ladders = new ArrayList<>();
            }
            ladders.add(ladderModel);
        }
    }

    public static SgProductSizeModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgProductSizeModel model = null;
        if (jsonObjectProxy != null) {
            model = new SgProductSizeModel();
            try {
                model.sizeId = jsonObjectProxy.getInt("id");
                model.productId = jsonObjectProxy.getInt("productId");
                model.colorId = jsonObjectProxy.getInt("colorId");
                model.sizeIndex = jsonObjectProxy.getInt("index");
                model.sizeName = jsonObjectProxy.getString("name");
                model.sizeImage = jsonObjectProxy.getString("image");
                model.state = jsonObjectProxy.getInt("state");
                model.prototypeId = jsonObjectProxy.getInt("prototypeId");

                // info is mandatory: without it the whole size entry is discarded rather than
                // returned half filled.
                JSONObjectProxy infoData = jsonObjectProxy.getJSONObjectOrNull("info");
                if (infoData == null) {
                    model = null;
                } else {
                    model.info = SgProductInfoModel.toModel(infoData);
                    if (model.info == null) {
                        model = null;
                    } else {
                        // ladders is optional, and an absent array leaves the ladders field null.
                        // Accepted ladders keep the array's order.
                        JSONArrayProxy ladderArrayData = jsonObjectProxy.getJSONArrayOrNull("ladders");
                        if (ladderArrayData != null) {
                            for (int i = 0; i < ladderArrayData.length(); i++) {
                                model.addLadder(SgProductLadderModel.toModel(ladderArrayData.getJSONObjectOrNull(i)));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                model = null;
            }
        }
        return model;
    }
}
