/*
 * Parses the full record of a repair request: six image strings, contact and server details, the
 * handling and evaluation results, and a state code with its text.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class RepairDetailsModel extends SgModel {
	public int id;
	public int providerId;
	public String image1;
	public String image2;
	public String image3;
	public String image4;
	public String image5;
	public String image6;
	public String serverLinkman;
	public String serverPhone;
	public String contacts;
	public String phone;
	public String address;
	public String repairDescribe;
	public String addTime;
	public String handleTime;
	public String handleResult;
	public String evaluateTime;
	public String evaluateContent;
	public int state;
	public String stateText;
	
	/**
	 * All 21 fields are read in declaration order, and every one is required. Null input, or an
	 * exception on any read, discards the whole model and returns null.
	 */
	public static RepairDetailsModel toModel(JSONObjectProxy res){
		RepairDetailsModel model = new RepairDetailsModel();
		if(res == null){
			 model = null;
		}else{
			try {
				model.id = res.getInt("id");
				model.providerId = res.getInt("providerId");
				// Each image slot is read on its own, so a failure on any one of them drops the
				// whole record.
				model.image1 = res.getString("image1");
				model.image2 = res.getString("image2");
				model.image3 = res.getString("image3");
				model.image4 = res.getString("image4");
				model.image5 = res.getString("image5");
				model.image6 = res.getString("image6");
				model.serverLinkman = res.getString("serverLinkman");
				model.serverPhone = res.getString("serverPhone");
				model.contacts = res.getString("contacts");
				model.phone = res.getString("phone");
				model.address = res.getString("address");
				model.repairDescribe = res.getString("repairDescribe");
				model.addTime = res.getString("addTime");
				model.handleTime = res.getString("handleTime");
				model.handleResult = res.getString("handleResult");
				model.evaluateTime = res.getString("evaluateTime");
				model.evaluateContent = res.getString("evaluateContent");
				model.state = res.getInt("state");
				model.stateText = res.getString("stateText");
			} catch (Exception e) {
				model = null;
			}
		}
		return model;
	}
}
