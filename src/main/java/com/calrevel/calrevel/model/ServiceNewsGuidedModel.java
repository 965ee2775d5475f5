/*
 * Holds a news guide entry for the service center: title, image path and catalog id. toModel
 * returns null on null input or a JSONException, and it catches only that exception type, so any
 * other exception reaches the caller. showImage converts the stored image path through
 * SgServiceConfig each time it is called.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

// 服务中心  资讯引导Model
public class ServiceNewsGuidedModel extends SgModel {

	public String title;
	public String image;
	public int    catalogId;
	
	public String showImage() {
		return SgServiceConfig.convertPathToAbsolute(image);
	}
	
	public static ServiceNewsGuidedModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		ServiceNewsGuidedModel model = new ServiceNewsGuidedModel();
		try {
			model.title   = data.getString("title");
			model.image   = data.getString("image");
			model.catalogId = data.getInt("catalogId");
		} catch (JSONException e) {
			model = null;
		}

		return model;
	}
}
