/*
 * Parses a balance string, and returns null when the object is null or reading "balance" throws.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class AccountModel extends SgModel {
	
	public String balance;
	
	public static AccountModel toModel(JSONObjectProxy res){
		if(res == null){
			return null;
		}else{
			AccountModel model = new AccountModel();
			try {
				model.balance = res.getString("balance");
			} catch (Exception e) {
				model = null;
			}
			return model;
		}
	}

}
