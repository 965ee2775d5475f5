/*
 * Keeps an ordered list of MyProductModel items parsed from the "nodes" array of a JSON object.
 * The backing list is only created on the first add, so getCount and getItem treat a never-filled
 * model as empty.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

//我的产品列表
public class MyProductListModel extends SgModel{

	private List<MyProductModel> mList;
	
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	/**
	 * Null items are ignored, so the list never holds null.
	 */
	public void addItem(MyProductModel model) {
		if (model != null) {
			if (mList == null)
				mList = new ArrayList<MyProductModel>();
			mList.add(model);
		}
	}
	
	public MyProductModel getItem(int index) {
		// An index at or past the count returns null instead of throwing.
		return index >= getCount() ? null : mList.get(index);
	}

	public void addList(MyProductListModel model) {
		if (model != null)
			for (int i = 0; i < model.getCount(); i++)
				addItem(model.getItem(i));
	}
	
	public void clear() {
		if (mList != null)
			mList.clear();
	}
	
	/**
	 * Always returns a model, never null. A null input, a missing or empty array, or a read
	 * failure leaves it empty or holding the items parsed so far, and entries that fail to parse
	 * are skipped.
	 */
	public static MyProductListModel toModel(JSONObjectProxy data) {
		MyProductListModel model = new MyProductListModel();
		
		try {
			JSONArrayProxy nodes = data.getJSONArray("nodes");
			
			if (nodes != null && nodes.length() != 0) {
			
				for (int i = 0; i < nodes.length(); i++) {
					MyProductModel m = MyProductModel.toModel(nodes.getJSONObjectOrNull(i));
					if (m != null)
						model.addItem(m);
						}
				}
		} catch (Exception ex) {
		}
		
		return model;
	}
}
