/*
 * Logs a user in by mobile and turns the reply into a UserLoginModel. login sets act to 1, so when
 * the response is parsed, toModel routes error-free replies through toUserLoginModel, while error
 * replies and other codes get the base conversion.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.UserLoginModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 *  用户登录service
 */
public class UserService extends SgService {
	protected int act = 0;
	
	private SgModel toUserLoginModel(JSONObjectProxy data){
		UserLoginModel uModel = null;
		try{
			if(data.has("data"))
				data = data.getJSONObjectOrNull("data");
			// If "data" unwraps to null, null is passed on to toModel. Any exception is logged
			// and the method returns null.
			uModel = UserLoginModel.toModel(data);
		}catch(Exception e){
			e.printStackTrace();
		}
		return uModel;
	}
	
	@Override
	public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
		if (jsonObjectProxy != null) {
			try{
				// Any exception, including one from reading "error", is printed and yields null
				// rather than a model.
				if (jsonObjectProxy.getInt("error") != 0) {
					return super.toModel(jsonObjectProxy);
				}
				switch (act) 
				{
				case 1:
					return toUserLoginModel(jsonObjectProxy);
				default:
					return super.toModel(jsonObjectProxy);
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public void login(OnServiceListener listener) {
		act = 1;
		// No "act" parameter is added to this request; act here only steers toModel.
		super.post(SgServiceConfig.baseUrl+"/client/User/JsonUserLoginWithMobile.php", listener);
	}
}
