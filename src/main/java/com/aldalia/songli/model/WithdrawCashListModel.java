/*
 * Collects withdrawal records parsed from a JSON "nodes" array into a lazily created list. toModel
 * converts each element with WithdrawCashListItemModel.toModel and drops elements that are null or
 * fail to parse, so one bad record does not lose the page. addList appends another list's records,
 * and addItem skips nulls.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model：WithdrawCashList-（提现）记录列表
 *
 */
public class WithdrawCashListModel extends SgModel {
    private List<WithdrawCashListItemModel> mList;

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public WithdrawCashListItemModel getItem(int index) {
        // Indices at or past getCount return null, and so does every index while the list is
        // unset.
        return index >= getCount() ? null : mList.get(index);
    }
    public void addItem(WithdrawCashListItemModel subModel) {
        if (subModel == null) {
            return;
        }
        if (mList == null) {
            mList = new ArrayList<WithdrawCashListItemModel>();
        }
        mList.add(subModel);
    }

    public void addList(WithdrawCashListModel subModel) {
        if (subModel == null) {
            return;
        }
        for (int i = 0; i < subModel.getCount(); i++) {
            WithdrawCashListItemModel temp = subModel.getItem(i);
            addItem(temp);
        }
    }

    /**
     * Empties the list but keeps the same instance; a list that was never created stays null.
     */
    public void clear() {
        if (mList != null) {
            mList.clear();
        }
    }

    public static WithdrawCashListModel toModel(JSONObjectProxy data) {
        WithdrawCashListModel model = new WithdrawCashListModel();
        // A null data or a missing "nodes" array throws into the empty catch. The result is then
        // an empty model that keeps any records added before the failure.
        try {
            JSONArrayProxy temp = data
                    .getJSONArray("nodes");
            for (int i = 0; i < temp.length(); i++) {
                JSONObjectProxy t = temp.getJSONObjectOrNull(i);
                if (t != null) {
                    WithdrawCashListItemModel m = WithdrawCashListItemModel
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
