/*
 * Groups a catalog list and an advert list, both created in the constructor, so add can append
 * catalog items without checking the field for null.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.advert.SgAdvertListModel;

public class MainPageModel extends SgModel {

	public CatalogListModel mCatalogListModel;
	public SgAdvertListModel mAdvertListModel;
	
	public MainPageModel(){
		mCatalogListModel = new CatalogListModel();
		mAdvertListModel = new SgAdvertListModel();
	}
	
	public void add(CatalogListModel m){
		mCatalogListModel.addList(m);
	}
}
