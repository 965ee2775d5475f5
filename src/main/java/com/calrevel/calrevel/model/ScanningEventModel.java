/*
 * Reads a scan event's mark and numeric product id from JSON. toModel returns null when either
 * read fails, including when data is null.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class ScanningEventModel extends SgModel {

	public String mark;
	public int productId;
	
	public static ScanningEventModel toModel(JSONObjectProxy data) {
		ScanningEventModel model = new ScanningEventModel();
		try {
			model.mark = data.getString("mark");
			model.productId = data.getInt("productId");
		} catch (Exception ex) {
			model = null;
		}
		
		return model;
	}
}
