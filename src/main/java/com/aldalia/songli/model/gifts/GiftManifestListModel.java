/*
 * Holds the product lines of a manifest, used by the bank, pick-up and present models in this
 * package, each of which builds it with toModel from a manifest array.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class GiftManifestListModel extends SgModel {
    public List<GiftManifestItemModel> mList;

    public GiftManifestListModel() {
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(GiftManifestItemModel item) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(item);
    }

    /**
     * Returns null at or past the end rather than throwing.
     */
    public GiftManifestItemModel getItem(int pos) {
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
     * Appends references from the other list; null or empty input is ignored.
     */
    public void addList(GiftManifestListModel list) {
        if (list == null || list.getCount() == 0) {
            return;
        }

        for (int i = 0; i < list.getCount(); i++) {
            addItem(list.getItem(i));
        }
    }

    /**
     * Never returns null: a null or empty array gives an empty model, which is why callers can
     * pass getJSONArrayOrNull results straight in. Elements that are not objects or that fail
     * GiftManifestItemModel.toModel are skipped.
     */
    public static GiftManifestListModel toModel(JSONArrayProxy jMLJsonArr) {
        GiftManifestListModel model = new GiftManifestListModel();

        if (jMLJsonArr == null || jMLJsonArr.length() == 0) {
            return model;
        }

        for (int i = 0; i < jMLJsonArr.length(); i++) {
            JSONObjectProxy jMLJson = jMLJsonArr.getJSONObjectOrNull(i);
            if (jMLJson == null) {
                continue;
            }

            GiftManifestItemModel manifestItemModel = GiftManifestItemModel.toModel(jMLJson);
            if (manifestItemModel == null) {
                continue;
            }

            model.addItem(manifestItemModel);
        }

        return model;
    }
}
