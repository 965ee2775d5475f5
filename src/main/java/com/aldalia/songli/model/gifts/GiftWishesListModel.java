/*
 * Holds the wish strings read from the JSON array under "nodes". It uses the same lazily created
 * list and null-tolerant accessors as the received-gift list model.
 */
package com.aldalia.songli.model.gifts;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class GiftWishesListModel extends SgModel {
	public List<String> mList;

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void addItem(String item) {
		if (mList == null) {
			mList = new ArrayList<String>();
		}
		mList.add(item);
	}

	public String getItem(int index) {
		if (index >= getCount()) {
			return null;
		}
		return mList.get(index);
	}

	public void clear() {
		if (mList == null) {
			mList = new ArrayList<String>();
		}
		mList.clear();
	}

	public void addList(GiftWishesListModel list) {
		if (list == null || list.getCount() == 0) {
			return;
		}
		for (int i = 0; i < list.getCount(); i++) {
			String item = list.getItem(i);
			addItem(item);
		}
	}

	/**
	 * Always returns a model, which is empty when the input or its "nodes" array is null or empty.
	 */
	public static GiftWishesListModel toModel(JSONObjectProxy json) {
		GiftWishesListModel model = new GiftWishesListModel();
		if (json == null) {
			return model;
		}

		JSONArrayProxy nodes = json.getJSONArrayOrNull("nodes");
		if (nodes == null || nodes.length() == 0) {
			return model;
		}

		for (int i = 0; i < nodes.length(); i++) {
			// Each element is read on its own, so one that throws or is null is skipped and the
			// rest are still collected.
			try {
				String node = nodes.getString(i);
				if (node != null) {
					model.addItem(node);
				}
			} catch (Exception ex) {
			}
		}

		return model;
	}

}
