/*
 * Wraps the gift order summaries parsed from a response's nodes array, with null-tolerant count,
 * read, clear and append helpers; toModel builds it and addList appends another parsed list's
 * items.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class GiftPresentListModel extends SgModel {
    public List<GiftPresentListItemModel> mList;

    public GiftPresentListModel() {
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(GiftPresentListItemModel item) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(item);
    }

    /**
     * Returns null at or past the end instead of throwing.
     */
    public GiftPresentListItemModel getItem(int pos) {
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

    /**
     * Appends references, so both lists then share the same item objects; null or empty input is
     * ignored.
     */
    public void addList(GiftPresentListModel list) {
        if (list == null || list.getCount() == 0) {
            return;
        }

        for (int i = 0; i < list.getCount(); i++) {
            addItem(list.getItem(i));
        }
    }

    /**
     * Never returns null. A null object or a missing or empty nodes array gives an empty model;
     * getCount reports 0 even though mList is still null.
     */
    public static GiftPresentListModel toModel(JSONObjectProxy json) {
        GiftPresentListModel model = new GiftPresentListModel();

        if (json == null) {
            return model;
        }

        JSONArrayProxy jNodeArr = json.getJSONArrayOrNull("nodes");
        if (jNodeArr == null || jNodeArr.length() == 0) {
            return model;
        }

        for (int i = 0; i < jNodeArr.length(); i++) {
            // Non-object elements and orders rejected by GiftPresentListItemModel.toModel are
            // skipped rather than failing the whole result.
            JSONObjectProxy jNode = jNodeArr.getJSONObjectOrNull(i);
            if (jNode == null) {
                continue;
            }

            GiftPresentListItemModel presentListItemModel = GiftPresentListItemModel.toModel(jNode);
            if (presentListItemModel == null) {
                continue;
            }

            model.addItem(presentListItemModel);
        }

        return model;
    }
}
