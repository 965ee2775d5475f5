/*
 * Assembles the service home page from JSON: one news-guide block and a list of groups, each
 * parsed by its own model's toModel. getGroupItemCount and getGroupItem expose the items of all
 * groups as one flat sequence, so a caller can index across group boundaries.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Model：ServicePage-业务首页结构
 *
 */
public class ServicePageModel extends SgModel {
    /**信息导航Model*/

    public ServiceNewsGuidedModel newsGuidedModel;

    public List<ServicePageGroupModel> groupList;

    public int getGroupCount() {
        return groupList == null ? 0 : groupList.size();
    }

    public void addGroup(ServicePageGroupModel group) {

        if (groupList == null) {
            groupList = new ArrayList<ServicePageGroupModel>();
        }
        groupList.add(group);
    }

    public ServicePageGroupModel getGroup(int index) {
        return (groupList == null || index >= groupList.size()) ? null : groupList.get(index);
    }

    /**
     * Adds up the item counts of the groups in order. With no groups the result is 0.
     */
    public int getGroupItemCount() {

        int count = 0;

        for (int i = 0; i < getGroupCount(); i++) {
            count += getGroup(i).getCount();
        }

        return count;
    }

    /**
     * begin is the flat index of the current group's first item and end is the index just past its
     * last item. The first group whose end exceeds index holds the item at position index minus
     * begin. Example with group sizes 2 and 3 and index 3: group 0 gives end 2, so begin becomes
     * 2; group 1 gives end 5, and j = 1 matches, returning its second item. An index at or past
     * the total returns null.
     */
    public ServicePageGroupItemModel getGroupItem(int index) {

        int begin = 0;
        int end = 0;

        for (int i = 0; i < getGroupCount(); i++) {
            ServicePageGroupModel group = getGroup(i);
            int groupCount = group.getCount();
            end += groupCount;
            if (index < end) {
                for (int j = 0; j < groupCount; j++) {
                    if ((j + begin == index)) {
                        return getGroup(i).getItem(j);
                    }
                }
            } else {
                begin = end;
            }
        }
        return null;
    }

    public void clear() {
        this.newsGuidedModel = null;
        this.groupList = null;
    }

    public static ServicePageModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        ServicePageModel model = new ServicePageModel();
        // Stays null when "newsGuided" is absent or fails to parse. The groups are parsed
        // independently of it.
        model.newsGuidedModel = ServiceNewsGuidedModel.toModel(data.getJSONObjectOrNull("newsGuided"));

        JSONArrayProxy groups = data.getJSONArrayOrNull("groups");

        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                ServicePageGroupModel tmp = ServicePageGroupModel.toModel(groups.getJSONObjectOrNull(i));
                if (tmp != null) {
                    model.addGroup(tmp);
                }
            }
        }
        return model;
    }

}
