package com.ralvovia.sgframelibrary.model.mall.product;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @类型 <pre>
 *     值对象，用于描述商品颜色信息
 *     public int colorId;
 *     颜色id
 *     public int productId;
 *     商品id
 *     public int colorIndex;
 *     颜色的顺序
 *     public String colorName;
 *     颜色的名字
 *     public String colorImage;
 *     颜色缩略图
 *     public int state;
 *     颜色状态
 *     public SgProductInfoModel info;
 *     此颜色在无尺码时的信息[如果不无尺码,则此值为null]
 *     public List<SgProductLadderModel> ladders;
 *     此颜色在无尺码时可用的价格阶梯[如果无尺码]
 *     public List<SgProductSizeModel> sizeList;
 *     此颜色下有尺码时的信息集合[如果有尺码]
 *     public int prototypeId;
 *     关联属性
 * </pre>
 *
 * @类描述 商品颜色信息
 */

public class SgProductColorModel extends SgModel {

    public int colorId;
    public int productId;
    public int colorIndex;
    public String colorName;
    public String colorImage;

    public int state;
    public int prototypeId;

    /**
     * Set only when the color has no sizes. On a parsed color, either sizeList is filled or info
     * is set, never both.
     */
    public SgProductInfoModel info;
    public List<SgProductLadderModel> ladders;
    public List<SgProductSizeModel> sizeList;


    /**
     * Null models are ignored, so a failed child parse adds no null entry. The list is created on
     * the first non-null add.
     */
    public void addLadder(SgProductLadderModel model) {
        if (model != null) {
            if (ladders == null) {
                ladders = new ArrayList<>();
            }

            ladders.add(model);
        }
    }

    public void addSize(SgProductSizeModel model) {
        if (model != null) {
            if (sizeList == null) {
                sizeList = new ArrayList<>();
            }

            sizeList.add(model);
        }
    }

    /**
     * JSON解析
     */
    public static SgProductColorModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        SgProductColorModel model = new SgProductColorModel();
        try {
            // These fields are required. A JSONException from any of them returns null for the
            // whole color.
            model.colorId = data.getInt("id");
            model.productId = data.getInt("productId");
            model.colorIndex = data.getInt("index");
            model.colorName = data.getString("name");
            model.colorImage = data.getString("image");
            model.state = data.getInt("state");
            model.prototypeId = data.getInt("prototypeId");


            JSONArrayProxy sizes = data.getJSONArrayOrNull("sizes");
            // A "sizes" array with at least one parsed size marks the color as sized, and then
            // info and ladders are not read. Otherwise "info" must be present and must parse, or
            // the color is rejected.
            if (sizes != null && sizes.length() > 0) {
                for (int i = 0; i < sizes.length(); i++) {
                    // Failed size entries are skipped by addSize. If none of them parse, the
                    // color falls back to its "info" below.
                    model.addSize(SgProductSizeModel.toModel(sizes.getJSONObjectOrNull(i)));
                }
            }
            if (model.sizeList == null) {
                JSONObjectProxy info = data.getJSONObjectOrNull("info");
                if (info == null) {
                    return null;
                }

                model.info = SgProductInfoModel.toModel(info);
                if (model.info == null) {
                    return null;
                }

                // Ladders are optional. If they are absent or every entry fails, ladders stays
                // null.
                JSONArrayProxy ladders = data.getJSONArrayOrNull("ladders");
                if (ladders != null) {
                    for (int i = 0; i < ladders.length(); i++) {
                        model.addLadder(SgProductLadderModel.toModel(ladders.getJSONObjectOrNull(i)));
                    }
                }
            }


        } catch (JSONException e) {
            return null;
        }


        return model;
    }
}
