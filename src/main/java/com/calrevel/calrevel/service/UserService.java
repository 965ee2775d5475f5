/*
 * Posts the mobile login request and parses a reply with error 0 into a UserLoginModel; other
 * error values and other act values are parsed by the base class. login posts to its own endpoint
 * and adds no "act" parameter, so act is only the local selector that toModel reads.
 */
package com.calrevel.calrevel.service;

import com.calrevel.calrevel.model.UserLoginModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class UserService extends SgService {
	protected int act = 0;

	/**用户登录分解*/
	private SgModel toUserLoginModel(JSONObjectProxy jsonData) {
		UserLoginModel userLoginModel = null;
		try {
			// If the reply has a "data" key, only that object is parsed; otherwise the whole reply
			// is.
			if(jsonData.has("data"))
				jsonData = jsonData.getJSONObjectOrNull("data");

			userLoginModel = UserLoginModel.ToModel(jsonData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parse failures are logged, and the caller gets null.
		return userLoginModel;
	}

	@Override
	public SgModel toModel(JSONObjectProxy jsonData) {
		SgModel module = null;
		if (jsonData != null) {
			try {
				if (jsonData.getInt("error") != 0) {
					module = super.toModel(jsonData);
				}else {
					switch (act) {
					case 1:
						module = toUserLoginModel(jsonData);
						break;

					default:
						module = super.toModel(jsonData);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return module;
	}

	/**登录*/
	public void login(OnServiceListener onServiceListener) {
		// Without this, act stays 0 and the reply goes to the base class instead of the login
		// parser.
		act = 1;
		super.post(SgServiceConfig.baseUrl + "/client/User/JsonUserLoginWithMobile.php", onServiceListener);
	}

}
