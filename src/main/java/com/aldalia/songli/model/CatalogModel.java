/*
 * Parses one catalog entry and formats its praise count for display.
 */
package com.aldalia.songli.model;

import android.view.View;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

public class CatalogModel extends SgModel {

	public int catalogId;
	public String title;
	public String image;
	public int hasPraise;
	public int praiseCount;
	
	public View cacheView = null;
	
	/**
	 * Counts above 10000 are shown in ten-thousands, rounded down: 25300 gives "2万+", while
	 * exactly 10000 prints "10000".
	 */
	public String showPraiseCountText(){
		return praiseCount > 10000 ? String.format("%d万+", praiseCount / 10000) : String.format("%d", praiseCount);
	}
	
	/**
	 * id, title and image are required, and a JSONException on any of them gives null; praiseCount
	 * and hasPraise default to 0.
	 */
	public static CatalogModel toModel(JSONObjectProxy res){
		CatalogModel model = new CatalogModel();
		if(res == null){
			 model = null;
		}else{
			try {
				model.catalogId = res.getInt("id");
				model.title = res.getString("title");
				model.image = res.getString("image");
				model.praiseCount = res.getIntegerValue("praiseCount", 0);
				model.hasPraise = res.getIntegerValue("hasPraise",0);
			} catch (JSONException e) {
				model = null;
			}
		}
		return model;
	}
}
