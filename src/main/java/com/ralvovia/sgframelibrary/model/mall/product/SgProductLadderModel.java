package com.ralvovia.sgframelibrary.model.mall.product;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * @类型 <pre>
 *
 *     public int ladderId;
 *     唯一id
 *     public int productId;
 *     商品id
 *     public int colorId;
 *     颜色id
 *     public int sizeId;
 *     尺寸id
 *     public String price;
 *     阶梯价格
 *     public int quantity;
 *     需要的数量
 *
 * </pre>
 *
 * @类描述 价格阶梯信息
 */
public class SgProductLadderModel extends SgModel {

    /**
     * ladderId comes from the key "id".
     */
    public int ladderId;
    public int productId;
    public int colorId;
    public int sizeId;
    /**
     * price stays the string received, while quantity is an int.
     */
    public String price;
    public int quantity;

    /**
     * JSON解析
     */
    public static SgProductLadderModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        SgProductLadderModel model = new SgProductLadderModel();
        // All six keys are required. Any JSONException returns null, and addLadder then skips the
        // entry.
        try {
            model.ladderId = data.getInt("id");
            model.productId = data.getInt("productId");
            model.colorId = data.getInt("colorId");
            model.sizeId = data.getInt("sizeId");
            model.price = data.getString("price");
            model.quantity = data.getInt("quantity");

        } catch (JSONException e) {
            return null;
        }
        return model;
    }

}
