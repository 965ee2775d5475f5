/*
 * Parses a channel QR code record whose five fields are all required.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class ChannelQRCodeModel extends SgModel {
	
	public String path;
	public int id;
	public String url;
	public String title;
	public String describe;
	
	/**
	 * Returns null for null input or when any field read throws, so callers get either a complete
	 * model or none.
	 */
	public static ChannelQRCodeModel toModel(JSONObjectProxy res){
		ChannelQRCodeModel model = new ChannelQRCodeModel();
		if(res == null){
			model = null;
		}else{
			try {
				model.path = res.getString("path");
				model.id = res.getInt("id");
				model.url = res.getString("url");
				model.title = res.getString("title");
				model.describe = res.getString("describe");
			} catch (Exception e) {
				model = null;
			}
		}
		return model;
	}
}
