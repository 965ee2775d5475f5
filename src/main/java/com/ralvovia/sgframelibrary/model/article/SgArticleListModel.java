/*
 * Holds an ordered list of article items. toModel builds it from the nodes array of a JSON object,
 * and addList appends the items of another list. The backing list is created on the first add or
 * on clear, and getCount reports 0 until then.
 */
package com.ralvovia.sgframelibrary.model.article;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class SgArticleListModel  extends SgModel{

    private List<SgArticleItemModel> mList;

    public SgArticleListModel() {

    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void addItem(SgArticleItemModel mdMessageItemModel) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.add(mdMessageItemModel);
    }

    public SgArticleItemModel getItem(int index) {
        // An index at or past the count returns null instead of throwing, which also covers a list
        // that was never filled.
        return (index >= getCount()) ? null : mList.get(index);
    }

    /**
     * Either branch leaves an empty list that is not null.
     */
    public void clear() {
        if (mList == null) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }
    }

    public void addList(SgArticleListModel data) {
        if (data != null) {
            for (int i = 0; i < data.getCount(); i++) {
                addItem(data.getItem(i));
            }
        }
    }

    static public SgArticleListModel toModel(JSONObjectProxy jsonData) {
        SgArticleListModel result = new SgArticleListModel();
        JSONArrayProxy array = jsonData.getJSONArrayOrNull("nodes");
        // A missing or empty nodes array gives an empty model rather than null. Entries that come
        // back null or fail to parse are skipped, so the count can be lower than the array length.
        if (array != null && array.length() != 0) {
            for (int index = 0; index < array.length(); index++) {
                JSONObjectProxy jsonItem = array.getJSONObjectOrNull(index);
                SgArticleItemModel m = SgArticleItemModel.toModel(jsonItem);
                if (m != null) {
                    result.addItem(m);
                }
            }
        }
        return result;
    }
}
