/*
 * One promotion entry holding a user id and name, a numeric state with its text, and an add time.
 * toModel returns null for null input or when any of the five reads throws, so the list parser
 * drops that entry.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class MyPromotionModel extends SgModel {

	public int userId;
	public int state;
	public String userName;
	public String stateText;
	public String addTime;
	
	
	public static MyPromotionModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		MyPromotionModel model = new MyPromotionModel();
		try {
			model.userId = data.getInt("userId");
			model.state = data.getInt("state");
			model.userName = data.getString("userName");
			model.stateText = data.getString("stateText");
			model.addTime = data.getString("addTime");
		} catch (Exception ex) {
			model = null;
		}
		
		return model;
	}
}
