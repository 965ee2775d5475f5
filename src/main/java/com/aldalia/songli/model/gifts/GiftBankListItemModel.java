/*
 * Parses one bank entry from JSON: id, add time, type and its text, plus a manifest of products,
 * with a local selection flag that is not read from JSON.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

public class GiftBankListItemModel extends SgModel {
    public int id;
    public String addTime;
    public int type;
    public String typeText;
    public GiftManifestListModel manifestList;
    //是否选择
    public boolean isSelect;

    /**
     * Expects manifestList to be set, as toModel always ensures; returns null at or past the end.
     */
    public GiftManifestItemModel getManifestItem(int post) {
        if (post >= manifestList.getCount()) {
            return null;
        }
        return manifestList.getItem(post);
    }

    public static GiftBankListItemModel toModel(JSONObjectProxy json) {
        if (json == null) {
            return null;
        }

        GiftBankListItemModel model = new GiftBankListItemModel();

        try {
            model.id = json.getInt("id");
            model.addTime = json.getString("addTime");
            model.type = json.getInt("type");
            model.typeText = json.getString("typeText");
            // A missing manifest array leaves manifestList null until the check below swaps in an
            // empty list, so parsed entries never carry a null manifest.
            JSONArrayProxy jPostArr = json.getJSONArrayOrNull("manifest");
            if(jPostArr != null) {
                model.manifestList = GiftManifestListModel.toModel(jPostArr);
            }
            if(model.manifestList == null) {
                model.manifestList = new GiftManifestListModel();
            }
        } catch (JSONException e) {
            return null;
        }

        return model;
    }
}
