/*
 * Parses one promotion record holding a user id, name, state code, state text and add time.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class MyPromotionModel extends SgModel {

	public int userId;
	public int state;
	public String userName;
	public String stateText;
	public String addTime;
	
	/**
	 * Each of the five fields must read without throwing; otherwise, or for null input, the result
	 * is null.
	 */
	public static MyPromotionModel toModel(JSONObjectProxy res){
		MyPromotionModel model = new MyPromotionModel();
		if(res == null){
			 model = null;
		}else{
			try {
				model.userId = res.getInt("userId");
				model.state = res.getInt("state");
				model.userName = res.getString("userName");
				model.stateText = res.getString("stateText");
				model.addTime = res.getString("addTime");
			} catch (Exception e) {
				model = null;
			}
		}
		return model;
	}
}
