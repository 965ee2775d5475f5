/*
 * Holds the full record of one repair request as read from a JSON object. That covers its ids, six
 * image paths, the service contact and phone, and the requester's contact, phone and address. It
 * also covers the description, the add, handle and evaluate times with their results, and a
 * numeric state with its display text.
 */
package com.calrevel.calrevel.model;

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
	 * Returns null for null input. Otherwise every key is read with getString or getInt, so a
	 * single failing read discards the whole record and yields null rather than a partly filled
	 * model.
	 */
	public static RepairDetailsModel toModel(JSONObjectProxy data) {
		if (data == null)
			return null;
		
		RepairDetailsModel model = new RepairDetailsModel();
		try {
			model.id = data.getInt("id");
			model.providerId = data.getInt("providerId");
			model.image1 = data.getString("image1");
			model.image2 = data.getString("image2");
			model.image3 = data.getString("image3");
			model.image4 = data.getString("image4");
			model.image5 = data.getString("image5");
			model.image6 = data.getString("image6");
			model.serverLinkman = data.getString("serverLinkman");
			model.serverPhone = data.getString("serverPhone");
			model.contacts = data.getString("contacts");
			model.phone = data.getString("phone");
			model.address = data.getString("address");
			model.repairDescribe = data.getString("repairDescribe");
			model.addTime = data.getString("addTime");
			model.handleTime = data.getString("handleTime");
			model.handleResult = data.getString("handleResult");
			model.evaluateTime = data.getString("evaluateTime");
			model.evaluateContent = data.getString("evaluateContent");
			// The state is kept both as a number and as stateText, each read from its own key.
			model.state = data.getInt("state");
			model.stateText = data.getString("stateText");
		} catch (Exception ex) {
			model = null;
		}
		return model;
	}
}
