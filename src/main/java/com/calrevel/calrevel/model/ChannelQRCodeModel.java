/*
 * Holds one channel QR code record read from a JSON object: path, id, url, title and describe.
 * toModel returns null for null input or when any field read throws, so callers get either a fully
 * filled model or null.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class ChannelQRCodeModel extends SgModel {
	public String path;
	public int id;
	public String url;
	public String title;
	public String describe;
	
	public static ChannelQRCodeModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		ChannelQRCodeModel model = new ChannelQRCodeModel();
		try {
			model.path = data.getString("path");
			model.id = data.getInt("id");
			model.url = data.getString("url");
			model.title = data.getString("title");
			model.describe = data.getString("describe");
			
		} catch (Exception ex) {
			model = null;
		}
		return model;
	}
	
}
