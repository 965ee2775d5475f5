/*
 * Parses a praise count and a praised flag, and never returns null.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class PraiseModel extends SgModel {

	public int praiseCount;
	public boolean hasPraise;
	
	public static PraiseModel toModel(JSONObjectProxy res){
		PraiseModel model = new PraiseModel();
		if(res == null){
			model.praiseCount = 0;
			model.hasPraise = false;
		}else{
			try {
				model.praiseCount = res.getIntegerValue("praiseCount", 0);
				// Only the value 1 counts as praised, so 0 and 2 both give false; a null object
				// keeps 0 and false.
				model.hasPraise = res.getIntegerValue("hasPraise",0) == 1 ? true : false;
			} catch (Exception e) {
			}
		}
		return model;
	}
}
