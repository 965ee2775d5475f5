/*
 * Groups a product list and an advert list for one screen. Both are created empty in the
 * constructor, so they start non-null, and add appends another product list's items to the one
 * held here.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.advert.SgAdvertListModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListModel;

//商城首页
public class MainPageModel extends SgModel {

	public SgProductListModel mProductListModel;
	public SgAdvertListModel mAdvertListModel;
	
	public MainPageModel() {
		mProductListModel = new SgProductListModel();
		mAdvertListModel  = new SgAdvertListModel();
	}
	
	public void add(SgProductListModel list) {
		mProductListModel.addList(list);
	}

}
