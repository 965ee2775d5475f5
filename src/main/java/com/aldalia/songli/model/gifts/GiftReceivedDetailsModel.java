/*
 * Parses the detail view of a received gift from one JSON object, including the giver's wishes and
 * the manifest list. Any exception while reading, including in the manifest conversion, makes
 * toModel return null.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftReceivedDetailsModel extends SgModel {

	/**
	 * 物流号
	 */
	public String trackingNumber;

	/**
	 * 添加时间
	 */
	public String addTime;

	/**
	 * 状态编号
	 */
	public int state;

	/**
	 * 状态对应的文字提示
	 */
	public String stateText;

	/**
	 * 赠送人昵称
	 */
	public String giverName;

	/**
	 * 祝福语
	 */
	public String wishes;

	/**
	 * manifest数组
	 */
	public GiftManifestListModel manifestList;

	public static GiftReceivedDetailsModel toModel(JSONObjectProxy json) {
		GiftReceivedDetailsModel model = new GiftReceivedDetailsModel();
		try {
			model.trackingNumber = json.getString("trackingNumber");
			model.addTime = json.getString("addTime");
			model.state = json.getInt("state");
			model.stateText = json.getString("stateText");
			model.giverName = json.getString("giverName");
			model.wishes = json.getString("wishes");
			// Unlike the list item parser, this reads the manifest array with no null or empty
			// check, so an exception here discards the whole model, not just the list.
			model.manifestList = GiftManifestListModel.toModel(json.getJSONArray("manifest"));
		} catch (Exception ex) {
			model = null;
		}
		return model;
	}

}
