/*
 * Wraps the service-page endpoint; each public method posts with its own act code and stores that
 * code in _act. toModel uses _act to choose the parser for a success reply: 1 gives the service
 * page, 22 the repair list, 23 repair details and 25 repair history. Codes 21 and 24, and any
 * other code, use the base parser. Error replies always use the base parser, and any exception
 * yields null.
 */
package com.calrevel.calrevel.service;

import com.calrevel.calrevel.model.RepairDetailsModel;
import com.calrevel.calrevel.model.RepairHistoryModel;
import com.calrevel.calrevel.model.RepairListModel;
import com.calrevel.calrevel.model.ServicePageModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class ServicePageService extends SgService {
	
	private static final String APIURL = "/client/User/JsonServicePage.php";
	private int _act;
	
	/**
	 * Each of these helpers parses the "data" object when the reply has one, and the reply root
	 * otherwise.
	 */
	private ServicePageModel toServicePageModel(JSONObjectProxy jsonData){
		JSONObjectProxy tData = jsonData.getJSONObjectOrNull("data");
		if(tData  == null){
			tData  = jsonData;
		}
		return ServicePageModel.toModel(tData);
	}
	
	private RepairListModel toRepairListModel(JSONObjectProxy jsonData){
		JSONObjectProxy tData = jsonData.getJSONObjectOrNull("data");
		if(tData  == null){
			tData  = jsonData;
		}
		return RepairListModel.toModel(tData);		
		
	}
	
	private RepairDetailsModel toRepairDetailsModel(JSONObjectProxy jsonData){
		JSONObjectProxy tData = jsonData.getJSONObjectOrNull("data");
		if(tData  == null){
			tData  = jsonData;
		}
		return RepairDetailsModel.toModel(tData);
	}
	
	private RepairHistoryModel toRepairHistoryModel(JSONObjectProxy jsonData){
		JSONObjectProxy tData = jsonData.getJSONObjectOrNull("data");
		if(tData  == null){
			tData  = jsonData;
		}
		return RepairHistoryModel.toModel(tData);
	}
	
	@Override
	public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
		SgModel resultModel = null;
		try{
			if(jsonObjectProxy != null){				
				if(jsonObjectProxy.getInt("error") == 0){
					switch(_act){
					case 1:
						resultModel = toServicePageModel(jsonObjectProxy);
						break;
					case 22:
						resultModel = toRepairListModel(jsonObjectProxy);
						break;
					case 23:
						resultModel = toRepairDetailsModel(jsonObjectProxy);
						break;
					case 25:
						resultModel = toRepairHistoryModel(jsonObjectProxy);
						break;						
					case 21:
					case 24:
					default:
						resultModel = super.toModel(jsonObjectProxy);
					}
				}else{
					resultModel = super.toModel(jsonObjectProxy);
				}
			}
		}catch(Exception e){
		}
		// Null when the reply is null or when any parsing step throws.
		return resultModel;
	}
	
	public void loadInitData(OnServiceListener listener){
		_act = 1;
		addParam("act", "1");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);
	}
	
	public void addRepair(OnServiceListener listener){
		_act = 21;
		addParam("act", "21");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);
	}
	/**
	 * ServiceRepairListActivity adds the token and page parameters before calling this.
	 */
	public void repairList(OnServiceListener listener){
		_act = 22;		
		addParam("act", "22");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);
	}
	public void repairDetails(OnServiceListener listener){
		_act = 23;
		addParam("act", "23");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);		 
	}
	
	public void completeRepairEvaluate(OnServiceListener listener){
		_act = 24;
		addParam("act", "24");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);
	}
	
	public void repairHistory(OnServiceListener listener){
		_act = 25;		
		addParam("act", "25");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);
	}
}
