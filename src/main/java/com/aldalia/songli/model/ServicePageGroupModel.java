/*
 * Groups service-page entries parsed from a JSON "nodes" array and marks the first one added.
 * toModel returns null, not an empty group, when the array is absent, empty or yields no parsable
 * entry. ServicePageModel.toModel skips null results, so it never adds an empty group.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model：ServicePageGroup-业务分组布局结构
 *
 */
public class ServicePageGroupModel extends SgModel {

    public List<ServicePageGroupItemModel> groupItems;

    public int getCount() {
        return groupItems == null ? 0 : groupItems.size();
    }

    public ServicePageGroupItemModel getItem(int index) {
        return index >= getCount() ? null : groupItems.get(index);
    }

    public void addItem(ServicePageGroupItemModel item) {

        if (groupItems == null) {
            groupItems = new ArrayList<ServicePageGroupItemModel>();
        }

        // The flag depends on the list size before the add. The first item added gets true and
        // every later item gets false.
        if (groupItems.size() == 0) {
            item.isFirstItem = true;
        } else {
            item.isFirstItem = false;
        }
        groupItems.add(item);
    }

    public void clear() {
        groupItems.clear();
    }

    public static ServicePageGroupModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        JSONArrayProxy groups = data.getJSONArrayOrNull("nodes");

        ServicePageGroupModel model = null;
        if (groups != null && groups.length() != 0) {
            model = new ServicePageGroupModel();
            for (int i = 0; i < groups.length(); i++) {
                ServicePageGroupItemModel tmp = ServicePageGroupItemModel.toModel(groups.getJSONObjectOrNull(i));
                if (tmp != null) {
                    model.addItem(tmp);
                }
            }

            // If every element failed to parse, the count stays at zero, and that case is also
            // reported as null.
            if (model.getCount() == 0) {
                model = null;
            }
        }

        return model;
    }
}
