/*
 * Parses one entry of the received-gift list from a JSON object; null input, or any field read
 * that throws, gives null.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class GiftReceivedListItemModel extends SgModel {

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
	 * manifest数组
	 */
	public GiftManifestListModel manifestList;

	public static GiftReceivedListItemModel toModel(JSONObjectProxy json) {
		if (json == null) {
			return null;
		}
		GiftReceivedListItemModel model = new GiftReceivedListItemModel();
		try {
			model.trackingNumber = json.getString("trackingNumber");
			model.addTime = json.getString("addTime");
			model.state = json.getInt("state");
			model.stateText = json.getString("stateText");
			model.giverName = json.getString("giverName");
			// A missing or empty manifest array yields an empty GiftManifestListModel, so a parsed
			// item never has a null manifestList.
			JSONArrayProxy manifest = json.getJSONArrayOrNull("manifest");
			if (manifest != null &&
					manifest.length() != 0) {
				model.manifestList = GiftManifestListModel.toModel(manifest);
			} else {
				model.manifestList = new GiftManifestListModel();
			}
		} catch (Exception ex) {
			// Returning null here lets the list parser skip this entry instead of keeping a
			// half-filled one.
			model = null;
		}
		return model;
	}

}
