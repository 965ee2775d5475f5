/*
 * One row of a repair list: id, first image, state as a string, and add time. toModel returns null
 * for null input or when any read throws, and the list parser then leaves the row out.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

//单个维修列表类
public class RepairListItemModel extends SgModel {

	
	public int    id;
	public String image1;
	public String state;
	public String addTime;
	
	public static RepairListItemModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		RepairListItemModel model = new RepairListItemModel();
		try {
			model.id = data.getInt("id");
			model.image1 = data.getString("image1");
			model.state = data.getString("state");
			model.addTime = data.getString("addTime");
		} catch (Exception ex) {
			model = null;
		}
		
		return model;
	}
}
