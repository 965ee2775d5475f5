/*
 * Wraps a list of bank entries parsed from a response's nodes array, with helpers to count, read,
 * remove, clear and append entries. toModel builds it from JSON, and addList lets the results of
 * another parse be appended to an existing list.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class GiftBankListModel extends SgModel {
    public List<GiftBankListItemModel> mList;

    public GiftBankListModel() {
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(GiftBankListItemModel item) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(item);
    }

    public GiftBankListItemModel getItem(int pos) {
        if (pos >= getCount()) {
            return null;
        }
        return mList.get(pos);
    }

    /**
     * Removes and returns the entry, or returns null at or past the end, leaving the list
     * untouched.
     */
    public GiftBankListItemModel removeItem(int pos) {
        if (pos >= getCount()) {
            return null;
        }
        return mList.remove(pos);
    }

    public void clear() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.clear();
    }

    public void addList(GiftBankListModel list) {
        if (list == null || list.getCount() == 0) {
            return;
        }

        for (int i = 0; i < list.getCount(); i++) {
            addItem(list.getItem(i));
        }
    }

    /**
     * Never returns null: a null object or a missing or empty nodes array gives an empty model
     * with mList still null, which getCount reports as 0.
     */
    public static GiftBankListModel toModel(JSONObjectProxy json) {
        GiftBankListModel model = new GiftBankListModel();

        if (json == null) {
            return model;
        }

        JSONArrayProxy jNodeArr = json.getJSONArrayOrNull("nodes");
        if (jNodeArr == null || jNodeArr.length() == 0) {
            return model;
        }

        for (int i = 0; i < jNodeArr.length(); i++) {
            // Non-object elements and entries whose fields fail to parse are skipped, so the
            // result may hold fewer items than the array.
            JSONObjectProxy jNode = jNodeArr.getJSONObjectOrNull(i);
            if (jNode == null) {
                continue;
            }

            GiftBankListItemModel bankListItemModel = GiftBankListItemModel.toModel(jNode);
            if (bankListItemModel == null) {
                continue;
            }

            model.addItem(bankListItemModel);
        }

        return model;
    }
}
