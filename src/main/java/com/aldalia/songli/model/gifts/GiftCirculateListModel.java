/*
 * Collects the records parsed by GiftCirculateModel (tracking number, state, recipient) from a
 * JSON array, with null-tolerant count, access, clear and append helpers.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class GiftCirculateListModel extends SgModel {
    public List<GiftCirculateModel> mList;

    public GiftCirculateListModel() {
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(GiftCirculateModel item) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(item);
    }

    /**
     * Returns null at or past the end rather than throwing.
     */
    public GiftCirculateModel getItem(int pos) {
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
     * Copies item references, not item objects; a null or empty source changes nothing.
     */
    public void addList(GiftCirculateListModel list) {
        if (list == null || list.getCount() == 0) {
            return;
        }

        for (int i = 0; i < list.getCount(); i++) {
            addItem(list.getItem(i));
        }
    }

    /**
     * Never returns null; a null or empty array yields an empty model. Non-object elements and
     * records missing any field are skipped, so a 3-element array with one bad record gives a
     * count of 2.
     */
    public static GiftCirculateListModel toModel(JSONArrayProxy jCJsonArr) {
        GiftCirculateListModel model = new GiftCirculateListModel();

        if (jCJsonArr == null || jCJsonArr.length() == 0) {
            return model;
        }

        for (int i = 0; i < jCJsonArr.length(); i++) {
            JSONObjectProxy jCJson = jCJsonArr.getJSONObjectOrNull(i);
            if (jCJson == null) {
                continue;
            }

            GiftCirculateModel circulateModel = GiftCirculateModel.toModel(jCJson);
            if (circulateModel == null) {
                continue;
            }

            model.addItem(circulateModel);
        }

        return model;
    }
}
