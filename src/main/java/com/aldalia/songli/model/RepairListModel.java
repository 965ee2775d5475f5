/*
 * Holds a lazily created list of repair entries and fills it from the "nodes" array of a JSON
 * object. toModel runs each element through RepairListItemModel.toModel and keeps only the
 * non-null results, so a malformed entry is skipped rather than failing the whole page.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model：RepairList()
 *
 */
public class RepairListModel extends SgModel {
    /**
     * Stays null until the first addItem, which is why getCount and getItem treat null as an empty
     * list.
     */
    private List<RepairListItemModel> mList;

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public RepairListItemModel getItem(int index) {
        // Any index at or past getCount returns null, including every index while mList is still
        // null.
        return index >= getCount() ? null : mList.get(index);
    }
    public void addItem(RepairListItemModel subModel) {
        if (subModel == null) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<RepairListItemModel>();
        }
        mList.add(subModel);
    }

    public void addList(RepairListModel subModel) {
        if (subModel == null) {
            return;
        }
        for (int i = 0; i < subModel.getCount(); i++) {
            RepairListItemModel temp = subModel.getItem(i);
            addItem(temp);
        }
    }

    public void clear() {
        if (mList != null) {
            mList.clear();
        }
    }

    public static RepairListModel toModel(JSONObjectProxy data) {
        RepairListModel model = new RepairListModel();
        // A null data or a missing "nodes" array throws into the empty catch, so the caller gets
        // an empty model; entries added before a failure are kept.
        try {
            JSONArrayProxy temp = data
                    .getJSONArray("nodes");
            for (int i = 0; i < temp.length(); i++) {
                JSONObjectProxy t = temp.getJSONObjectOrNull(i);
                if (t != null) {
                    RepairListItemModel m = RepairListItemModel
                            .toModel(t);
                    if (m != null) {
                        model.addItem(m);
                    }
                }
            }
        } catch (Exception e) {
        }
        return model;
    }
}
