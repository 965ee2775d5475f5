/*
 * Describes one product line in a cart, with display helpers and two independent selection flags.
 * The isEdit argument of setCheck and isCheck picks which flag is used. Selecting lines in edit
 * mode therefore leaves the selection of the other mode untouched, and the store and cart models
 * rely on this when they select and remove lines per mode.
 */
package com.ralvovia.sgframelibrary.model.mall.cart;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 购物车产品对象
 */
public class SgShoppingCartManifestModel extends SgModel {

    public int id;
    public int productId;            //产品id
    public int quantity;            //产品数量
    public String subtotal;         //小计
    public String productSerial = ""; //货号
    public int colorId;             //颜色id
    public String colorName = "";   //颜色名称
    public int sizeId;              //尺寸id
    public String sizeName = "";    //尺寸名称
    public String productName;      //商品名称
    public String productImage;     //商品图片
    public String price;            //商品价格
    public int state;
    public int errorCode;
    public String errorDsp;
    public String productBrand;     //品牌名称
    public int productType;

    private boolean mIsShowCheck;
    private boolean mIsEditCheck;

    public String getShowName() {
        // The color part is always added, even when it is empty; size and serial are added only
        // when present. For productName Shirt, colorName Red, an empty sizeName and productSerial
        // A1, the result is Shirt/Red/A1.
        StringBuilder builder = new StringBuilder(productName);
        builder.append("/");
        builder.append(colorName);
        if (!TextUtils.isEmpty(sizeName)) {
            builder.append("/");
            builder.append(sizeName);
        }
        if (!TextUtils.isEmpty(productSerial)) {
            builder.append("/");
            builder.append(productSerial);
        }
        return builder.toString();
    }

    public String getShowPrice() {
        return "￥" + price;
    }

    public String getImage() {
        return SgServiceConfig.convertPathToAbsolute(productImage);
    }

    public String getShowQuantity() {
        return String.valueOf(quantity);

    }

    public void setCheck(boolean isCheck, boolean isEdit) {
        if (isEdit) {
            mIsEditCheck = isCheck;
        } else {
            mIsShowCheck = isCheck;
        }
    }

    public boolean isCheck(boolean isEdit) {
        return isEdit ? mIsEditCheck : mIsShowCheck;
    }
}
