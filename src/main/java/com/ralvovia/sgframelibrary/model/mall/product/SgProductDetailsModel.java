/*
 * Parses a product detail response ("productData" holding "base", "attrs" and "colors") and keeps
 * the buyer's local choice of color, size index and quantity. Choice is resolved lazily.
 * getSelectColorModel matches colorId against colorList and falls back to the first color,
 * rewriting colorId. updateShowSelectText then settles sizeIndex the same way and rebuilds
 * showText and showPrice, which showPrice() and showBuyInfo() read. The selection methods rely on
 * toModel having succeeded, since it returns null unless at least one color parsed.
 */
package com.ralvovia.sgframelibrary.model.mall.product;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.image.SgImageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @类型 <pre>
 *     值对象，用于描述商品详情信息
 *     public String catalogId;
 *     商品分类id
 *     public String showText;
 *     用于显示的文字/属性
 *     public String showPrice;
 *     如果不存在尺寸则是颜色的价格，存在则是对应尺寸的价格
 *     public int salesVolume;
 *     商品销量
 *     public int useCatalog;
 *     是否使用目录定义的尺码,1为使用,0为不使用
 *     public int defaultColorId;
 *     默认选择的颜色id
 *     public int defaultSizeId;
 *     默认选择的尺寸id
 *     [local]
 *     public int buyQuantity;
 *     [local] 本地显示的购买量
 *     public int sizeIndex;
 *     [local] 显示的尺码的索引
 *     public int colorId;
 *     [local] 显示的颜色id
 *     public List<SgProductAttrModel> attrs;
 *     商品属性信息
 *     public List<SgProductColorModel> colorList;
 * </pre>
 *
 * @类描述 商品详情信息
 */

public class SgProductDetailsModel extends SgModel {

    public int productId;
    public String catalogId;
    public String productName;
    public String describe;
    public String brand;
    public String productSerial;
    public String placeOfOrigin;
    public String marketPrice;
    public String price;
    public int store;
    public int state;

    /**
     * Filled in order from keys image1 to image5, skipping empty ones; each entry passes the same
     * string as both SgImageModel arguments.
     */
    public List<SgImageModel> imageList;

    public int prototypeId;
    public int salesVolume;
    /*    是否使用目录定义的尺码,1为使用,0为不使用*/
    public int useCatalog;
    public int defaultColorId;
    public int defaultSizeId;

    /**
     * 用于显示的文字/属性
     */
    public String showText;
    /**
     * 如果不存在尺寸则是颜色的价格，存在则是对应尺寸的价格
     */
    public String showPrice;

    /**
     * [local] 购买量
     */
    public int buyQuantity = 1;
    /**
     * [local] 尺寸索引
     */
    public int sizeIndex;
    /**
     * [local] 选中的颜色id
     */
    public int colorId;

    public List<SgProductAttrModel> attrs;

    public List<SgProductColorModel> colorList;

    /**
     * 是否存在尺码
     */
    public boolean hasSize() {
        // The selected color decides, since callers go on to read that color's sizes.
        SgProductColorModel colorModel = getSelectColorModel();
        // SgProductColorModel sets sizeList only when at least one size parsed, so this is true
        // exactly when the selected color has usable sizes.
        return colorModel.sizeList != null && colorModel.sizeList.size() != 0;
    }

    /**
     * 获取选择的颜色model
     */
    public SgProductColorModel getSelectColorModel() {
        // Assumes colorList is non-null and non-empty, which holds for any model toModel returns.
        for (int i = 0; i < colorList.size(); i++) {
            if (colorId == colorList.get(i).colorId) {
                return colorList.get(i);
            }
        }
        // With no match, selection snaps to the first color and colorId is rewritten, so later
        // calls match directly; e.g. colorId 0 with colors 12 and 15 becomes 12.
        colorId = colorList.get(0).colorId;
        return colorList.get(0);
    }

    /**
     * 根据sizeIndex获取尺码model
     */
    public SgProductSizeModel getSelectSizeIdBySizeIndex(int sizeIndex) {
        SgProductColorModel colorModel = getSelectColorModel();
        SgProductSizeModel sizeMode;

        // Callers must check hasSize first, because a sizeless color has a null sizeList; the
        // match is on the sizeIndex value, not the list position.
        for (int i = 0; i < colorModel.sizeList.size(); i++) {
            sizeMode = colorModel.sizeList.get(i);
            if (sizeMode.sizeIndex == sizeIndex) {
                return sizeMode;
            }
        }
        return null;
    }

    /**
     * 根据当前的产品配置更新sizeIndex，colorId，showText以及showPrice
     */
    public void updateShowSelectText() {
        SgProductColorModel colorModel = getSelectColorModel();

        SgProductSizeModel sizeMode = null;
        // The loop variable doubles as the result: it is reset to null after each miss, so after
        // the loop it holds either the match or null.
        if (hasSize()) {
            for (int i = 0; i < colorModel.sizeList.size(); i++) {
                sizeMode = colorModel.sizeList.get(i);
                if (sizeIndex == sizeMode.sizeIndex) {
                    break;
                }
                sizeMode = null;
            }

            // An unmatched index falls back to the first size and stores its sizeIndex, e.g.
            // sizeIndex 0 with sizes indexed 1,2,3 becomes 1.
            if (sizeMode == null) {
                sizeMode = colorModel.sizeList.get(0);
                sizeIndex = sizeMode.sizeIndex;
            }
        }


        // E.g. color Red, size M and quantity 2 give "Red M ×2", and a sizeless color gives "Red
        // ×2".
        StringBuilder sb = new StringBuilder();
        sb.append(colorModel.colorName);

        if (sizeMode != null) {
            sb.append(" ");
            sb.append(sizeMode.sizeName);
        }

        sb.append(" ").append("×").append(buyQuantity);
        showText = sb.toString();


        // The price comes from the chosen size's info when sizes exist; otherwise it comes from
        // the color's info, which SgProductColorModel requires for sizeless colors.
        if (sizeMode != null) {
            showPrice = sizeMode.info.price;
        } else {
            showPrice = colorModel.info.price;
        }
    }


    public void addColor(SgProductColorModel model) {
        if (model != null) {
            if (colorList == null) {
                colorList = new ArrayList<>();
            }
            colorList.add(model);
        }
    }

    public int getColorCount() {
        return colorList == null ? 0 : colorList.size();
    }

    /**
     * Appends "/serial" only when the serial is non-empty, e.g. "Coat/A12" or just "Coat".
     */
    public String showTitle() {
        StringBuilder s = new StringBuilder();
        s.append(productName);
        if (!TextUtils.isEmpty(productSerial)) {
            s.append("/");
            s.append(productSerial);
        }
        return s.toString();
    }

    public String showTitle2() {
        // Concatenating with "" turns a null name into the text "null" instead of returning null.
        return productName + "";
    }

    public String showPrice() {
        // Falls back to the base price until updateShowSelectText has set showPrice.
        return TextUtils.isEmpty(showPrice) ? price : showPrice;
    }

    public String showBuyInfo() {
        return TextUtils.isEmpty(showText) ? "" : showText;
    }

    /**
     * JSON解析
     */
    public static SgProductDetailsModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }
        SgProductDetailsModel model = new SgProductDetailsModel();
        try {
            // Both nesting levels are required, so a missing "productData" or "base" rejects the
            // response.
            JSONObjectProxy productData = data.getJSONObjectOrNull("productData");
            if (productData == null) {
                return null;
            }

            JSONObjectProxy baseData = productData.getJSONObjectOrNull("base");
            if (baseData == null) {
                return null;
            }

            // A JSONException from any of these base reads reaches the catch below and makes the
            // whole result null.
            model.productId = baseData.getInt("id");
            model.catalogId = baseData.getString("catalogId");
            model.productName = baseData.getString("name");
            model.describe = baseData.getString("describe");
            model.brand = baseData.getString("brand");
            model.productSerial = baseData.getString("serial");
            model.placeOfOrigin = baseData.getString("placeOfOrigin");
            model.marketPrice = baseData.getString("marketPrice");
            model.price = baseData.getString("price");
            model.store = baseData.getInt("store");
            model.state = baseData.getInt("state");

            model.imageList = new ArrayList<>();
            // TextUtils.isEmpty covers both null and "", so absent slots are skipped and imageList
            // is empty rather than null when no image is given.
            String image = baseData.getString("image1");
            if (!TextUtils.isEmpty(image)) {
                model.imageList.add(new SgImageModel(image, image));
            }

            image = baseData.getString("image2");
            if (!TextUtils.isEmpty(image)) {
                model.imageList.add(new SgImageModel(image, image));
            }

            image = baseData.getString("image3");
            if (!TextUtils.isEmpty(image)) {
                model.imageList.add(new SgImageModel(image, image));
            }

            image = baseData.getString("image4");
            if (!TextUtils.isEmpty(image)) {
                model.imageList.add(new SgImageModel(image, image));
            }

            image = baseData.getString("image5");
            if (!TextUtils.isEmpty(image)) {
                model.imageList.add(new SgImageModel(image, image));
            }

            model.prototypeId = baseData.getInt("prototypeId");
            model.salesVolume = baseData.getInt("salesVolume");
            model.useCatalog = baseData.getInt("useCatalog");
            model.defaultColorId = baseData.getInt("defaultColorId");
            model.defaultSizeId = baseData.getInt("defaultSizeId");

            // 属性信息
            JSONArrayProxy attrs = productData.getJSONArrayOrNull("attrs");
            // Attributes are optional: attrs stays null when none parse, and nameless entries are
            // dropped because SgProductAttrModel.toModel returns null for them.
            if (attrs != null) {
                for (int i = 0; i < attrs.length(); i++) {
                    SgProductAttrModel attrModel = SgProductAttrModel.toModel(attrs.getJSONObjectOrNull(i));
                    if (attrModel != null) {
                        if (model.attrs == null) {
                            model.attrs = new ArrayList<>();
                        }
                        model.attrs.add(attrModel);
                    }
                }
            }

            // 颜色信息
            JSONArrayProxy colors = productData.getJSONArrayOrNull("colors");
            // Colors are mandatory, so a missing or empty array rejects the product.
            if (colors == null) {
                return null;
            }
            if (colors.length() == 0) {
                return null;
            }

            for (int i = 0; i < colors.length(); i++) {
                // addColor ignores nulls, so a color that fails to parse is dropped instead of
                // aborting the loop.
                model.addColor(SgProductColorModel.toModel(colors.getJSONObjectOrNull(i)));
            }

            // If every color failed, the product is rejected; this keeps colorList non-empty for
            // getSelectColorModel.
            if (model.getColorCount() == 0) {
                return null;
            }


        } catch (JSONException e) {
            return null;
        }
        return model;
    }
}
