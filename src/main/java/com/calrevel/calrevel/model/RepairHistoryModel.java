/*
 * Holds the contacts, phone and address of one repair record. The fields start as empty strings,
 * and toModel never returns null: on null input or a failed read it returns the model with
 * whatever fields were set before the failure.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

//单次维修记录
public class RepairHistoryModel extends SgModel {
	public String contacts = "";
	public String phone    = "";
	public String address  = "";
	
	public static RepairHistoryModel toModel(JSONObjectProxy data) {
		RepairHistoryModel model = new RepairHistoryModel();
		try {
			model.contacts = data.getString("contacts");
			model.phone = data.getString("phone");
			model.address = data.getString("address");
		} catch (Exception ex) {
		}
		return model;
	}
}
