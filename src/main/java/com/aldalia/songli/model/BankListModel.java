/*
 * Holds a list of bank entries parsed from a "nodes" array; the list is created on first add, and
 * entries that fail to parse are skipped.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class BankListModel extends SgModel {

	private List<BankModel> mList;
	
	public int getCount(){
		return mList == null ? 0 : mList.size();
	}
	
	public void addItem(BankModel model){
		if(mList == null){
			mList = new ArrayList<BankModel>();
		}
		mList.add(model);
	}
	
	/**
	 * An index at or past the count returns null.
	 */
	public BankModel getItem(int i){
		return i >= getCount() ? null : mList.get(i);
	}
	
	/**
	 * A null object gives an empty list, but an object without a "nodes" array gives null.
	 */
	public static BankListModel toModel(JSONObjectProxy res){
		BankListModel model = new BankListModel();
		if(res != null){
			JSONArrayProxy array = res.getJSONArrayOrNull("nodes");
			if( array == null ){
				model = null;
			}else{
				for (int i = 0; i < array.length(); i++) {
					BankModel bm = BankModel.toModel(array.getJSONObjectOrNull(i));
					if(bm != null){
						model.addItem(bm);
					}
				}
			}
		}
		return model;
	}
}
