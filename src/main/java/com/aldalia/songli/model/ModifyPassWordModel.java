/*
 * Parses a "token" string, and gives null when the object is null or reading the token throws.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class ModifyPassWordModel extends SgModel {

	public String token;
	
	public static ModifyPassWordModel toModel(JSONObjectProxy res){
		if(res == null){
			return null;
		}else{
			ModifyPassWordModel model = new ModifyPassWordModel();
			try {
				model.token = res.getString("token");
			} catch (Exception e) {
				model = null;
			}
			return model;
		}
	}
}
