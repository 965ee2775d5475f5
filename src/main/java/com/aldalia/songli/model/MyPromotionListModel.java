/*
 * Collects promotion entries from a "nodes" array; the backing list is made on the first non-null
 * add, and every operation accepts the empty state.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class MyPromotionListModel extends SgModel {

	private List<MyPromotionModel> mList;
	
	public int getCount(){
		return mList == null ? 0 : mList.size();
	}
	
	/**
	 * Skips null entries, so getItem returns non-null for every index below getCount.
	 */
	public void addItem(MyPromotionModel model){
		if(model == null){
			return;
		}
		if(mList == null){
			mList = new ArrayList<MyPromotionModel>();
		}
		mList.add(model);
	}
	
	public MyPromotionModel getItem(int i){
		return i >= getCount() ? null : mList.get(i);
	}
	
	/**
	 * Ignores a null argument; otherwise it copies the argument's items after the existing ones.
	 */
	public void addList(MyPromotionListModel list){
		if(list == null){
			return;
		}
		for(int i=0; i<list.getCount(); i++){
			this.addItem(list.getItem(i));
		}
	}
	
	/**
	 * A list that was never filled needs no clearing.
	 */
	public void clear(){
		if(mList == null){
			return;
		}
		mList.clear();
	}

	/**
	 * The result is never null. Parsing stops at the first exception and keeps the entries already
	 * added, and unreadable items are skipped.
	 */
	public static MyPromotionListModel toModel(JSONObjectProxy res){
		MyPromotionListModel model = new MyPromotionListModel();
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
				MyPromotionModel m = MyPromotionModel.toModel(item);
				if(m != null){
					model.addItem(m);
				}
			}
		} catch (Exception e) {}
		return model;
	}
}
