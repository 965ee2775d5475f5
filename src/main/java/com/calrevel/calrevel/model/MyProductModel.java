/*
 * One product entry with an id, name, profit and add time read from a JSON object. toModel returns
 * null for null input or if any of the four reads throws, and the list parser then skips that
 * entry.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class MyProductModel extends SgModel {

	public int productId;
	public String productName;
	public String profit;
	public String addTime;
	
	
	public static MyProductModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		MyProductModel model = new MyProductModel();
		try {
			model.productId = data.getInt("productId");
			model.productName = data.getString("productName");
			model.profit = data.getString("profit");
			model.addTime = data.getString("addTime");
			
		} catch (Exception ex) {
			model = null;
		}
		
		return model;
		
	}
}
