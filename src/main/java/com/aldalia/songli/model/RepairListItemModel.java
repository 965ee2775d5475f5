/*
 * Builds one repair-ticket list entry from a JSON object by copying its id, main image, state text
 * and add time. toModel is all-or-nothing: a null input, or any exception from one of the four
 * reads, gives null instead of a partly filled entry.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * Model：RepairListItem()
 *
 */
public class RepairListItemModel extends SgModel {
    /** 报修单id */
    public int id;
    /** 报修单主图 */
    public String image1;
    /** 状态：(待受理/正在受理/正在维修/已完结/已取消/已关闭) */
    public String state;
    /** 报修时间 */
    public String addTime;

    public static RepairListItemModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }
        RepairListItemModel model = new RepairListItemModel();
        try {
            model.id = data.getInt("id");
            model.image1 = data.getString("image1");
            model.state = data.getString("state");
            model.addTime = data.getString("addTime");
        } catch (Exception e) {
            model = null;
        }
        return model;
    }
}
