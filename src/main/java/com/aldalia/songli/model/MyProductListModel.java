/*
 * Builds a list of product entries from a "nodes" array; add, merge and clear tolerate null, and
 * the backing list is created on first use.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class MyProductListModel extends SgModel {

	private List<MyProductModel> mList;
	
	public int getCount(){
		return mList == null ? 0 : mList.size();
	}
	
	/**
	 * Null items are dropped, so getCount only counts real entries.
	 */
	public void addItem(MyProductModel model){
		if(model == null){
			return;
		}
		if(mList == null){
			mList = new ArrayList<MyProductModel>();
		}
		mList.add(model);
	}
	
	public MyProductModel getItem(int i){
		return i >= getCount() ? null : mList.get(i);
	}
	
	/**
	 * A null list is ignored; otherwise its items are appended in order.
	 */
	public void addList(MyProductListModel list){
		if(list == null){
			return;
		}
		for(int i=0; i<list.getCount(); i++){
			this.addItem(list.getItem(i));
		}
	}
	
	/**
	 * Does nothing before the first add, since getCount already reports 0 then.
	 */
	public void clear(){
		if(mList == null){
			return;
		}
		mList.clear();
	}

	/**
	 * Never returns null: a null object, a missing or empty "nodes" array, or any exception leaves
	 * the list empty or holding the entries parsed so far.
	 */
	public static MyProductListModel toModel(JSONObjectProxy res){
		MyProductListModel model = new MyProductListModel();
		try {
			JSONArrayProxy array = res.getJSONArray("nodes");
			if(array == null || array.length() == 0){
				return model;
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObjectProxy item = array.getJSONObjectOrNull(i);
				if(item == null){
					continue;
				}
				MyProductModel m = MyProductModel.toModel(item);
				if(m != null){
					model.addItem(m);
				}
			}
		} catch (Exception e) {}
		return model;
	}
}
