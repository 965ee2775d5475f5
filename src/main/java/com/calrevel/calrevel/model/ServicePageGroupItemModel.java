/*
 * Holds one service center entry: icon, name, flag, slogan and an optional tipPic, parsed from
 * JSON. toModel returns null for null input or when a JSONException is thrown. tipPic is read with
 * getStringOrNull, so a missing tipPic alone does not fail the parse.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

//服务中心  item
public class ServicePageGroupItemModel extends SgModel {

	public String icon;      //大图
	public String name;      //名字
	public String flag;      //地址
	public String slogan;    //提示
	public String tipPic;    //表情
	/**
	 * Not set by toModel, so it stays false unless a caller sets it.
	 */
	public boolean isFirstItem;
	
	public static ServicePageGroupItemModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		ServicePageGroupItemModel model = new ServicePageGroupItemModel();
		try {
			model.icon   = data.getString("icon");
			model.name   = data.getString("name");
			model.flag   = data.getString("flag");
			model.slogan = data.getString("slogan");
			model.tipPic = data.getStringOrNull("tipPic");
		} catch (JSONException e) {
			model = null;
		}

		return model;
	}
	
}
