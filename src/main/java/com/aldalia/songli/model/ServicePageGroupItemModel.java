/*
 * Parses one entry of a service-page group. icon, name, flag and slogan are read with getString,
 * and a JSONException from any of them discards the whole entry. tipPic is read with
 * getStringOrNull.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * Model：ServicePageGroupItem-业务分组布局结构
 *
 */
public class ServicePageGroupItemModel extends SgModel {
    /**图标*/
    public String icon;

    /**功能名称*/
    public String name;

    /**功能标识*/
    public String flag;

    /**标语*/
    public String slogan;

    /**子栏目导航提示页面，相对站点根目录路径*/
    public String tipPic;

    /**
     * Not read from JSON. ServicePageGroupModel.addItem sets it, and it is true only for an item
     * added while the group's list was empty.
     */
    public boolean isFirstItem;

    public static ServicePageGroupItemModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        ServicePageGroupItemModel model = new ServicePageGroupItemModel();
        try {
            model.icon = data.getString("icon");

            model.name = data.getString("name");

            model.flag = data.getString("flag");

            model.slogan = data.getString("slogan");

            model.tipPic = data.getStringOrNull("tipPic");

        } catch (JSONException e) {
            model = null;
        }
        return model;
    }
}
