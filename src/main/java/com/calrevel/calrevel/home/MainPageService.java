/*
 * Calls one endpoint for the home page, with act=1 for the first page (adverts and products) and
 * act=2 for later product pages, and turns the JSON reply into a model. Each load method records
 * its kind in _act before posting, and the toModel override switches on that field to pick the
 * matching parser. Both parsers read error and dsp from the top level, then read lists from the
 * data object when present, else from the top level. Any exception while parsing yields null,
 * which HomeFragment reports as a network error.
 */
package com.calrevel.calrevel.home;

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

	private int _act;

	public MainPageService() {

	}

	public SgModel toMainPageModel(JSONObjectProxy responseJSONObject) {
		MainPageModel object = new MainPageModel();
		try {
			object.error = responseJSONObject.getInt("error");
			object.dsp = responseJSONObject.getString("dsp");

			JSONObjectProxy data;
			data = responseJSONObject.getJSONObjectOrNull("data");
			// When a data object is present, the adverts and products lists are read from it
			// instead of the top level.
			if (data != null) {
				responseJSONObject = responseJSONObject.getJSONObjectOrNull("data");
			}

			JSONArrayProxy adverts = responseJSONObject.getJSONArrayOrNull("adverts");
			if (adverts != null) {
				for (int i = 0; i < adverts.length(); i++) {
					JSONObjectProxy proxy = adverts.getJSONObject(i);

					SgAdvertModel model = SgAdvertModel.toModel(proxy);

					// Entries that SgAdvertModel.toModel cannot turn into a model are skipped, so
					// the list may hold fewer items than the JSON array.
					if (model != null)
						object.mAdvertListModel.add(model);
				}
			}

			JSONArrayProxy products = responseJSONObject.getJSONArrayOrNull("products");

			if (products != null) {
				for (int i = 0; i < products.length(); i++) {
					JSONObjectProxy proxy = products.getJSONObject(i);

					SgProductListItemModel model = SgProductListItemModel.toModel(proxy);

					if (model != null)
						object.mProductListModel.add(model);
				}
			}

		} catch (Exception e) {
			// A partly filled model is discarded, so callers never see half-parsed adverts or
			// products.
			object = null;
		}

		return object;
	}

	public SgModel toProductListModel(JSONObjectProxy responseJSONObject) {
		SgProductListModel object;

		// A null response yields a null model, which HomeFragment handles like a network failure
		// and rolls the page index back.
		if (responseJSONObject == null) {
			object = null;
		} else {
			object = new SgProductListModel();
			try {
				object.error = responseJSONObject.getInt("error");
				object.dsp = responseJSONObject.getString("dsp");

				JSONObjectProxy data;
				data = responseJSONObject.getJSONObjectOrNull("data");
				if (data != null) {
					responseJSONObject = data;
				}

				JSONArrayProxy products = responseJSONObject.getJSONArrayOrNull("products");

				if (products != null) {
					for (int i = 0; i < products.length(); i++) {
						JSONObjectProxy proxy = products.getJSONObject(i);

						SgProductListItemModel model = SgProductListItemModel.toModel(proxy);

						if (model != null)
							object.add(model);
					}
				}
			} catch (Exception e) {
				object = null;
			}
		}

		return object;
	}

	@Override
	public SgModel toModel(JSONObjectProxy responseJSONObject) {
		SgModel object;

		// Any _act other than 1 or 2, such as 0 before a load method has run, produces a null
		// model.
		switch (_act) {
			case 1: {
				object = toMainPageModel(responseJSONObject);
				break;
			}
			case 2: {
				object = toProductListModel(responseJSONObject);
				break;
			}
			default: {
				object = null;
				break;
			}
		}

		return object;
	}

	public void loadInitData(SgService.OnServiceListener onServiceListener) {
		// _act is set before posting so toModel parses the reply as the full main-page model.
		_act = 1;
		addParam("act", "1");

		super.post(SgServiceConfig.baseUrl + APIURL, onServiceListener);
	}

	public void loadProductList(SgService.OnServiceListener onServiceListener) {
		// Marks the reply for the product-list parser; the page number is added by the caller
		// before this call.
		_act = 2;
		addParam("act", "2");

		super.post(SgServiceConfig.baseUrl + APIURL, onServiceListener);
	}
}
