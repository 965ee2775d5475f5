/*
 * Parses one payout method with five required fields and formats it for display.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

public class BankModel extends SgModel {

	public int methodId;
	public String payee;
	public String account;
	public String bank;
	public int methodType;
	
	/**
	 * Types 1, 2 and 3 map to fixed labels, and any other value gets the fallback label.
	 */
	public String showMethodName(){
		return methodType == 1 ? "银行卡" : methodType == 2 ? "支付宝" : methodType == 3 ? "微信" : "未知";
	}
	
	public String showMethodText(){
		// Example: account "1234" and payee "x" give "1234(x)".
		return String.format("%s(%s)", account, payee);
	}
	
	/**
	 * Null input, or a JSONException on any of the five reads, returns null, so a partly filled
	 * model is never returned.
	 */
	public static BankModel toModel(JSONObjectProxy res){
		BankModel model = new BankModel();
		if(res == null){
			 model = null;
		}else{
			try {
				model.methodId = res.getInt("methodId");
				model.payee = res.getString("payee");
				model.account = res.getString("account");
				model.bank = res.getString("bank");
				model.methodType = res.getInt("methodType");
			} catch (JSONException e) {
				model = null;
			}
		}
		return model;
	}
}
