package com.ralvovia.sgframelibrary.model.mall.product;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * @类型 <pre>
 *     值对象, 用于描述商品的详细信息
 *     public int infoId;
 *     商品信息唯一id
 *     public int productId;
 *     商品id
 *     public int colorId;
 *     颜色id
 *     public int sizeId;
 *     尺寸id
 *     public String price;
 *     价格
 *     public String promotionPrice;
 *     促销价格
 *     public int stock;
 *     库存
 *     public int salesVolume;
 *     销量
 *     public String barCode;
 *     条码
 *     public int state;
 *     商品信息状态
 * </pre>
 *
 * @类描述 商品的详细信息
 */

public class SgProductInfoModel extends SgModel {

    /**
     * infoId comes from the key "id". Other fields come from keys of the same names.
     */
    public int infoId;
    public int productId;
    public int colorId;
    public int sizeId;
    /**
     * Prices are kept as the strings received. SgProductDetailsModel copies price into showPrice
     * without parsing it.
     */
    public String price;
    public String promotionPrice;

    public int stock;
    public int salesVolume;
    public String barCode;
    public int state;

    /**
     * JSON解析
     */
    public static SgProductInfoModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        SgProductInfoModel model = new SgProductInfoModel();
        // Every key is required. A JSONException from any of them returns null, and
        // SgProductColorModel then rejects an unsized color whose info fails.
        try {
            model.infoId = data.getInt("id");
            model.productId = data.getInt("productId");
            model.colorId = data.getInt("colorId");
            model.sizeId = data.getInt("sizeId");

            model.price = data.getString("price");
            model.promotionPrice = data.getString("promotionPrice");
            model.stock = data.getInt("stock");
            model.salesVolume = data.getInt("salesVolume");
            model.barCode = data.getString("barCode");
            model.state = data.getInt("state");


        } catch (JSONException e) {
            return null;
        }


        return model;
    }
}
