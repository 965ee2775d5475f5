/*
 * Holds one gift order's number, payment flag and amount, read from a JSON object; toModel returns
 * null rather than a partly filled model when any field read throws.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftPresentModel extends SgModel {

	/**
	 * 订单号
	 */
	public String orderNo;

	/**
	 * 0未支付, 1已经支付
	 */
	public boolean hasPay;

	/**
	 * 支付金额
	 */
	public String payMoney;

	public static GiftPresentModel toModel(JSONObjectProxy json) {
		GiftPresentModel model = new GiftPresentModel();
		try {
			model.orderNo = json.getString("orderNo");
			// Only the value 1 means paid; 0 or any other number gives false.
			model.hasPay = json.getInt("hasPay") == 1;
			model.payMoney = json.getString("payMoney");
		} catch (Exception ex) {
			model = null;
		}
		return model;
	}

}
