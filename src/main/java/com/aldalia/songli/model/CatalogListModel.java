/*
 * Collects catalog entries from a "catalogs" array and supports clearing and merging; the backing
 * list is created on first use.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class CatalogListModel extends SgModel {

	private List<CatalogModel> mList;
	
	public int getCount(){
		return mList == null ? 0 : mList.size();
	}
	
	public void addItem(CatalogModel model){
		if(mList == null){
			mList = new ArrayList<CatalogModel>();
		}
		mList.add(model);
	}
	
	public CatalogModel getItem(int i){
		return i >= getCount() ? null : mList.get(i);
	}
	
	/**
	 * Creates the backing list when needed, so the count is 0 after clear in either case.
	 */
	public void clear(){
		if( mList == null ){
			mList = new ArrayList<CatalogModel>();
		}
		mList.clear();
	}
	
	/**
	 * The argument must not be null; its items are appended in order after the existing ones.
	 */
	public void addList(CatalogListModel list){
		for(int i=0; i<list.getCount(); i++){
			this.addItem(list.getItem(i));
		}
	}
	
	/**
	 * The result is never null. Any exception, including one from a null object, is swallowed and
	 * keeps the entries added so far. Null items and entries that fail to parse are skipped.
	 */
	public static CatalogListModel toModel(JSONObjectProxy res){
		CatalogListModel model = new CatalogListModel();
		try {
			JSONArrayProxy array = res.getJSONArray("catalogs");
			if(array != null){
				for (int i = 0; i < array.length(); i++) {
					JSONObjectProxy item = array.getJSONObjectOrNull(i);
					if(item == null){
						continue;
					}
					CatalogModel m = CatalogModel.toModel(item);
					if(m != null){
						model.addItem(m);
					}
				}
			}
		} catch (Exception e) {}
		return model;
	}
}
