/*
 * Wraps the pick-up order summaries parsed from a response's nodes array, with null-tolerant
 * count, read, clear and append helpers; toModel builds it and addList merges another parsed list
 * into this one.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class GiftPickUpGoodsListModel extends SgModel {
    public List<GiftPickUpGoodsListItemModel> mList;

    public GiftPickUpGoodsListModel() {
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(GiftPickUpGoodsListItemModel item) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(item);
    }

    /**
     * Returns null at or past the end instead of throwing.
     */
    public GiftPickUpGoodsListItemModel getItem(int pos) {
        if (pos >= getCount()) {
            return null;
        }
        return mList.get(pos);
    }

    public void clear() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.clear();
    }

    public void addList(GiftPickUpGoodsListModel list) {
        if (list == null || list.getCount() == 0) {
            return;
        }

        for (int i = 0; i < list.getCount(); i++) {
            addItem(list.getItem(i));
        }
    }

    /**
     * Never returns null. A null object or a missing or empty nodes array gives an empty model
     * whose mList stays null until the first addItem.
     */
    public static GiftPickUpGoodsListModel toModel(JSONObjectProxy json) {
        GiftPickUpGoodsListModel model = new GiftPickUpGoodsListModel();

        if (json == null) {
            return model;
        }

        JSONArrayProxy jNodeArr = json.getJSONArrayOrNull("nodes");
        if (jNodeArr == null || jNodeArr.length() == 0) {
            return model;
        }

        for (int i = 0; i < jNodeArr.length(); i++) {
            // Skips non-object elements and orders that GiftPickUpGoodsListItemModel.toModel
            // rejects, so one malformed order does not fail the whole list.
            JSONObjectProxy jNode = jNodeArr.getJSONObjectOrNull(i);
            if (jNode == null) {
                continue;
            }

            GiftPickUpGoodsListItemModel pickUpGoodsListItemModel = GiftPickUpGoodsListItemModel.toModel(jNode);
            if (pickUpGoodsListItemModel == null) {
                continue;
            }

            model.addItem(pickUpGoodsListItemModel);
        }

        return model;
    }
}
