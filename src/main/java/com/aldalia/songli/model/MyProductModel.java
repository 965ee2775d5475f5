/*
 * Parses one product entry holding an id, name, profit and add time.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class MyProductModel extends SgModel {

	public int productId;
	public String productName;
	public String profit;
	public String addTime;
	
	/**
	 * All four fields are required; null input or any thrown exception returns null instead of a
	 * partly filled model.
	 */
	public static MyProductModel toModel(JSONObjectProxy res){
		MyProductModel model = new MyProductModel();
		if(res == null){
			 model = null;
		}else{
			try {
				model.productId = res.getInt("productId");
				model.productName = res.getString("productName");
				model.profit = res.getString("profit");
				model.addTime = res.getString("addTime");
			} catch (Exception e) {
				model = null;
			}
		}
		return model;
	}
}
