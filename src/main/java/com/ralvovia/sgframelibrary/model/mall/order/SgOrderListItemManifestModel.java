/*
 * Parses one order line item (product, colour, size, price, quantity) from JSON and supplies
 * display helpers for its name, quantity and image path. Any missing or malformed field makes
 * toModel return null so the caller can skip that line.
 */
package com.ralvovia.sgframelibrary.model.mall.order;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

public class SgOrderListItemManifestModel extends SgModel {
    public int id;
    public int productId;
    public int colorId;
    public int sizeId;
    public int productType;
    public String price;
    public int quantity;
    public String totalMoney;
    public String productImage1;
    public String productName;
    public String productSerial;
    public String colorName;
    public String sizeName;
    public int state;
    /**
     * Passes the stored image path through SgServiceConfig.convertPathToAbsolute instead of
     * returning the raw JSON value.
     */
    public String getProductImage1(){
        return SgServiceConfig.convertPathToAbsolute(productImage1);
    }

    /**
     * Joins name and colour always, then size and serial only when non-empty; e.g. "Shirt", "Red",
     * "", "A1" gives "Shirt/Red/A1".
     */
    public String getShowName(){
        StringBuilder sb = new StringBuilder(productName);

        sb.append("/");
        sb.append(colorName);

        if (!TextUtils.isEmpty(sizeName)){
            sb.append("/");
            sb.append(sizeName);
        }

        if (!TextUtils.isEmpty(productSerial)){
            sb.append("/");
            sb.append(productSerial);
        }

        return sb.toString();
    }

    /**
     * Converts the integer to text for display, e.g. 3 gives "3".
     */
    public String showQuantity(){
        return "" + quantity;
    }

    public static SgOrderListItemManifestModel toModel(JSONObjectProxy data){
        if (data == null){
            return null;
        }
        SgOrderListItemManifestModel model = new SgOrderListItemManifestModel();

        try{
            // The id keys use an upper-case "ID" suffix ("productID", "colorID", "sizeID"), unlike
            // the camel-case field names.
            model.id = data.getInt("id");
            model.productId = data.getInt("productID");
            model.colorId = data.getInt("colorID");
            model.sizeId = data.getInt("sizeID");
            model.productType = data.getInt("productType");
            model.price = data.getString("price");
            model.quantity = data.getInt("quantity");
            model.totalMoney = data.getString("totalMoney");
            model.productImage1 = data.getString("productImage1");
            model.productName = data.getString("productName");
            model.productSerial = data.getString("productSerial");
            model.colorName = data.getString("colorName");
            model.sizeName = data.getString("sizeName");
            model.state = data.getInt("state");
        }catch (JSONException e){
            return null;
        }

        return model;
    }
}
