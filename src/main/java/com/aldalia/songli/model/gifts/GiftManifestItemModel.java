/*
 * Holds one product line of a gift manifest, parsed from JSON by toModel, and formats it into a
 * single display label with showName.
 */
package com.aldalia.songli.model.gifts;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftManifestItemModel extends SgModel {
    //商品编号
    public int productId;
    //成交价格
    public String price;
    //购买数量
    public int quantity;
    //移动端商品图标
    public String productImage1;
    //商品名称
    public String productName;
    //规格货号
    public String productSerial;
    //颜色名称
    public String colorName;
    //尺寸名称
    public String sizeName;

    /**
     * Joins name and color with "/", then adds size and serial only when non-empty. Example: Tee,
     * Red, empty size, serial S1 gives "Tee/Red/S1".
     */
    public String showName() {
        StringBuilder sb = new StringBuilder("");
        sb.append(productName);
        sb.append("/");

        sb.append(colorName);

        if (!TextUtils.isEmpty(sizeName)) {
            sb.append("/");
            sb.append(sizeName);
        }

        if (!TextUtils.isEmpty(productSerial)) {
            sb.append("/");
            sb.append(productSerial);
        }

        return sb.toString();
    }

    public static GiftManifestItemModel toModel(JSONObjectProxy json) {
        if (json == null) {
            return null;
        }

        GiftManifestItemModel model = new GiftManifestItemModel();
        try {
            // Every field except productID is required; a failure in any getter returns null and
            // GiftManifestListModel.toModel drops the item.
            model.price = json.getString("price");
            model.quantity = json.getInt("quantity");
            model.productImage1 = json.getString("productImage1");
            model.productName = json.getString("productName");
            model.productSerial = json.getString("productSerial");
            model.colorName = json.getString("colorName");
            model.sizeName = json.getString("sizeName");
            // productID is read through getIntegerValue with 0 as the supplied default instead of
            // the strict getters, and its key differs in case from the field name.
            model.productId = json.getIntegerValue("productID", 0);
        } catch (Exception e) {
            return null;
        }

        return model;
    }
}
