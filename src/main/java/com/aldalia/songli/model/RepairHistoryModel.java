package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * Holds contacts, phone and address, which all start as empty strings.
 */
public class RepairHistoryModel extends SgModel {

	public String contacts;
	public String phone;
	public String address;
	
	public RepairHistoryModel(){
		contacts = "";
		phone = "";
		address = "";
	}
	
	/**
	 * Never returns null. A read failure keeps the earlier fields and leaves the later ones "": a
	 * failing phone read keeps contacts and leaves phone and address empty, and a null object
	 * leaves all three "".
	 */
	public static RepairHistoryModel toModel(JSONObjectProxy res){
		RepairHistoryModel model = new RepairHistoryModel();
		try {
			model.contacts = res.getString("contacts");
			model.phone = res.getString("phone");
			model.address = res.getString("address");
		} catch (Exception e) {}
		return model;
	}
}
