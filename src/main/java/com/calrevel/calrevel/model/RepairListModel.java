/*
 * Keeps an ordered list of RepairListItemModel rows parsed from a JSON "nodes" array. The list is
 * created on the first non-null add, so getCount is 0 and getItem returns null until then; addList
 * copies another list's rows one by one.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class RepairListModel extends SgModel {

	private List<RepairListItemModel> mList;
	
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	public RepairListItemModel getItem(int index) {
		return index >= getCount() ? null : mList.get(index);
	}
	
	public void addItem(RepairListItemModel model) {
		if (model != null) {
			if (mList == null)
				mList = new ArrayList<RepairListItemModel>();
			mList.add(model);
		}
	}
	
	public void addList(RepairListModel model) {
		if (model != null) {
			for (int i = 0; i < model.getCount(); i++) {
				RepairListItemModel m = model.getItem(i);
				addItem(m);
			}
		}
	}
	
	public void clear() {
		if (mList != null)
			mList.clear();
	}
	
	public static RepairListModel toModel(JSONObjectProxy data) {
		RepairListModel model = new RepairListModel();
		try {
			JSONArrayProxy nodes = data.getJSONArray("nodes");
			// A missing or null array, or null data, ends up in the catch and leaves the model
			// empty; a failure partway through keeps the rows parsed before it.
			for (int i = 0; i < nodes.length(); i++) {
				JSONObjectProxy d = nodes.getJSONObjectOrNull(i);
				// Null slots are skipped before parsing, and rows whose parse returns null are
				// dropped.
				if (d != null) {
					RepairListItemModel m = RepairListItemModel.toModel(d);
					if (m != null)
						model.addItem(m);
				}
			}
		} catch (Exception ex) {}
		
		return model;
	}
	
}
