/*
 * Posts a scan request to a URL the caller gives and parses the reply into a ScanModel holding
 * productId and mark. The post override always sets act to 1 and adds the act and et parameters,
 * so toModel then goes through toScanModel. A reply with a non-zero error, or one that fails JSON
 * reading, yields null.
 */
package com.calrevel.calrevel.service;

import com.calrevel.calrevel.model.ScanModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;

import org.json.JSONException;

/**
 * 扫描服务
 */
public class ScanService extends SgService{
	private int act;
	
	/**
	 * Reads productId and mark from "data" when present, else from the root; if either key is
	 * missing, the JSONException makes the result null.
	 */
	private ScanModel toScanModel(JSONObjectProxy jsonObjectProxy){
		ScanModel scanModel = new ScanModel();
		try{
			scanModel.error = jsonObjectProxy.getInt("error");
			scanModel.dsp = jsonObjectProxy.getString("dsp");
			
			JSONObjectProxy tData = jsonObjectProxy;
			if(jsonObjectProxy.has("data")){
				tData = jsonObjectProxy.getJSONObject("data");
			}
			scanModel.productId = tData.getString("productId");
			scanModel.mark = tData.getString("mark");
			
		}catch(JSONException e){
			scanModel = null;
		}
		
		return scanModel;
	}
	
	@Override
	public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
		SgModel resultModel = null;
		try {
			if(jsonObjectProxy != null){
				// A reply with a non-zero error returns null instead of a model carrying the error
				// text.
				if(jsonObjectProxy.getInt("error")==0){
					resultModel = this.act == 1 ? toScanModel(jsonObjectProxy) : super.toModel(jsonObjectProxy);
				}
			}
			
		} catch (JSONException e) {
		}
		return resultModel;
	}

	@Override
	public void post(String url, OnServiceListener listener) {
		this.act = 1;
		addParam("act", "1");
		addParam("et", "1");
		super.post(url, listener);
	}
	
	

}
