/*
 * Wraps the token read from a JSON object; toModel returns null when the input is null or when
 * reading "token" throws.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class ModifyPassWordModel extends SgModel {
	public String token;
	
	public static ModifyPassWordModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		
		ModifyPassWordModel model = new ModifyPassWordModel();
		try {
			model.token = data.getString("token");
		} catch (Exception ex) {
			model = null;
		}
		
		return model;
	}
}
