/*
 * Collects received-gift items parsed from the JSON array under "nodes". addItem or clear creates
 * the backing list on first use, and getCount treats a null list as empty, so a freshly built
 * model can be read without checks.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class GiftReceivedListModel extends SgModel {
	public List<GiftReceivedListItemModel> mList;

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void addItem(GiftReceivedListItemModel item) {
		if (mList == null) {
			mList = new ArrayList<GiftReceivedListItemModel>();
		}
		mList.add(item);
	}

	public GiftReceivedListItemModel getItem(int index) {
		// An index at or past the end gives null instead of throwing.
		if (index >= getCount()) {
			return null;
		}
		return mList.get(index);
	}

	public void clear() {
		if (mList == null) {
			mList = new ArrayList<GiftReceivedListItemModel>();
		}
		mList.clear();
	}

	/**
	 * Appends the other model's item references, not copies; null or empty input leaves this list
	 * unchanged.
	 */
	public void addList(GiftReceivedListModel list) {
		if (list == null || list.getCount() == 0) {
			return;
		}
		for (int i = 0; i < list.getCount(); i++) {
			GiftReceivedListItemModel item = list.getItem(i);
			addItem(item);
		}
	}

	/**
	 * Never returns null. Null input or a missing or empty "nodes" array gives an empty model, and
	 * entries that are null or fail to parse are skipped, so the count can be lower than the array
	 * length.
	 */
	public static GiftReceivedListModel toModel(JSONObjectProxy json) {
		GiftReceivedListModel model = new GiftReceivedListModel();
		if (json == null) {
			return model;
		}

		JSONArrayProxy nodes = json.getJSONArrayOrNull("nodes");
		if (nodes == null || nodes.length() == 0) {
			return model;
		}

		for (int i = 0; i < nodes.length(); i++) {
			JSONObjectProxy node_json = nodes.getJSONObjectOrNull(i);
			if (node_json != null) {
				GiftReceivedListItemModel item = GiftReceivedListItemModel.toModel(node_json);
				if (item != null) {
					model.addItem(item);
				}
			}
		}

		return model;
	}

}
