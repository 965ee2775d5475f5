/*
 * Calls the main-page endpoint with an act parameter and turns the JSON reply into a model. Act 1
 * yields a MainPageModel with adverts and products, and act 2 yields a SgProductListModel with
 * products only. loadInitData and loadProductList record the act in _act and then post. toModel
 * picks the parser from _act, so it follows whichever of the two was called last.
 */
package com.calrevel.calrevel.service;

import com.calrevel.calrevel.model.MainPageModel;
import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.advert.SgAdvertModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListItemModel;
import com.ralvovia.sgframelibrary.model.mall.product.SgProductListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class MainPageService extends SgService {	
	private static final String APIURL = "/client/User/JsonMainPage.php";
	/**
	 * Set to 1 or 2 by the load methods; while it is still 0, or any other value, toModel returns
	 * null.
	 */
	private int _act;
	/**
	 * error and dsp come from the top level, while the lists are read from the "data" object when
	 * present and from the top level otherwise. Any exception, including one from a null argument,
	 * makes the whole result null rather than partial.
	 */
	public SgModel toMainPageModel(JSONObjectProxy jsonObjectProxy){
		MainPageModel resultModel = new MainPageModel();
		try{
			resultModel.error = jsonObjectProxy.getInt("error");
			resultModel.dsp = jsonObjectProxy.getString("dsp");
			
			if(jsonObjectProxy.getJSONObjectOrNull("data") != null){
				jsonObjectProxy = jsonObjectProxy.getJSONObjectOrNull("data");
			}
			
			JSONArrayProxy adverts = jsonObjectProxy.getJSONArrayOrNull("adverts");
			if(adverts != null){
				for(int i = 0; i < adverts.length();i++){
					SgAdvertModel m = SgAdvertModel.toModel(adverts.getJSONObject(i));
					// Entries the advert parser rejects are skipped, so the list can be shorter
					// than the JSON array; products below are handled the same way.
					if(m != null){
						resultModel.mAdvertListModel.add(m);
					}
				}
			}			
			JSONArrayProxy products = jsonObjectProxy.getJSONArrayOrNull("products");
			if(products != null){
				for(int i = 0; i < products.length();i++){
					SgProductListItemModel m = SgProductListItemModel.toModel(products.getJSONObject(i));
					if(m != null){
						
						resultModel.mProductListModel.add(m);
					}
				}
			}			
		}catch(Exception e){
			resultModel = null;
		}		
		return resultModel;
	}
	
	/**
	 * Same layout as toMainPageModel but keeps only products; a null argument returns null early.
	 */
	public SgModel toProductListModel(JSONObjectProxy jsonObjectProxy){
		if(jsonObjectProxy == null){
			return null;
		}
		
		SgProductListModel resultModel = new SgProductListModel();
		
		try{
			resultModel.error = jsonObjectProxy.getInt("error");
			resultModel.dsp = jsonObjectProxy.getString("dsp");
			
			if(jsonObjectProxy.getJSONObjectOrNull("data") != null){
				jsonObjectProxy = jsonObjectProxy.getJSONObjectOrNull("data");
			}
			
			JSONArrayProxy products = jsonObjectProxy.getJSONArrayOrNull("products");
			if(products != null){
				for(int i = 0; i < products.length();i++){
					SgProductListItemModel m = SgProductListItemModel.toModel(products.getJSONObject(i));
					if(m != null){
						resultModel.add(m);
					}
				}
			}			
		}
        catch(Exception e){
        	resultModel = null;
		}		
		return resultModel;
	}
	
	@Override
	public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
		SgModel resultModel = null;		
		switch(_act){
			case 1:
				resultModel = toMainPageModel(jsonObjectProxy);
				break;
			case 2:
				resultModel = toProductListModel(jsonObjectProxy);
				break;
		}
		return resultModel;
	}
	
	/**
	 * _act is set before posting so that the reply is parsed as the main page.
	 */
	public void loadInitData(OnServiceListener listener){
		_act = 1;
		this.addParam("act", "1");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);
	}
	public void loadProductList(OnServiceListener listener){
		_act = 2;
		this.addParam("act", "2");
		super.post(SgServiceConfig.baseUrl+APIURL, listener);
	}
}
