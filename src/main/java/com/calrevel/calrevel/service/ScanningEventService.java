/*
 * Posts to the scanning-event endpoint and, for act 1, builds a ScanningEventModel from the
 * reply's "data" object, or from the root when there is none. scanningEvent sets act before
 * posting, and toModel falls back to the base parser while act is 0. A non-zero error or a
 * JSONException gives null.
 */
package com.calrevel.calrevel.service;

import com.calrevel.calrevel.model.ScanningEventModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

public class ScanningEventService extends SgService {
	private int act = 0;
	
	private final String API_URI = "/client/User/JsonScanningEvent.php";
	
	public ScanningEventService(){}
	
	public ScanningEventModel toScanningEventModel(JSONObjectProxy jsonObjectProxy){
		return ScanningEventModel.toModel(jsonObjectProxy);
	}
	
	@Override
	public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
		SgModel resultModel = null;
		try {
			if(jsonObjectProxy != null){
				if(jsonObjectProxy.getInt("error")==0){
					JSONObjectProxy data = jsonObjectProxy;
					if(data.has("data")){
						data = jsonObjectProxy.getJSONObjectOrNull("data");
					}
					
					resultModel = act == 1 ? toScanningEventModel(data) : super.toModel(jsonObjectProxy);
				}
			}
		} catch (JSONException e) {}
		
		return resultModel;
	}

	/**
	 * Adds no act parameter, so act only steers local parsing; callers add any request parameters
	 * beforehand.
	 */
	public void scanningEvent(OnServiceListener listener){
		act = 1;
		post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	

}
