/*
 * Keeps an ordered list of MyPromotionModel items built from a JSON "nodes" array. The backing
 * list appears only on the first non-null add, so an unfilled model counts as zero and getItem
 * returns null for any index at or past the count.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class MyPromotionListModel extends SgModel {
	private List<MyPromotionModel> mList;
	
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	public void addItem(MyPromotionModel model) {
		if (model != null) {
			if (mList == null)
				mList = new ArrayList<MyPromotionModel>();
			mList.add(model);
			
		}
	}

	public MyPromotionModel getItem(int index) {
		return index >= getCount() ? null : mList.get(index);
	}
	
	public void addList(MyPromotionListModel model) {
		if (model != null)
			for (int i = 0; i < model.getCount(); i++)
				addItem(model.getItem(i));
	}
	
	public void clear() {
		if (mList != null)
			mList.clear();
	}
	
	/**
	 * Never returns null: null data, a missing or empty array, or any thrown read ends with an
	 * empty model or one holding the items parsed before the failure. Entries whose parse returns
	 * null are skipped.
	 */
	public static MyPromotionListModel toModel(JSONObjectProxy data) {
		MyPromotionListModel model = new MyPromotionListModel();
			try {
				JSONArrayProxy nodes = data.getJSONArray("nodes");
				
				if (nodes != null && nodes.length() != 0) {
					for (int i = 0; i < nodes.length(); i++) {
						MyPromotionModel m = MyPromotionModel.toModel(nodes.getJSONObjectOrNull(i));
						if (m != null)
							model.addItem(m);
					}
				}
			} catch (Exception ex) {
			}
		return model;
	}
}
