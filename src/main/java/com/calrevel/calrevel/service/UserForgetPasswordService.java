/*
 * Runs the forgotten-password steps against one endpoint: checkMobile uses act 1, checkVCode act 2
 * and setPassword act 3. Each records its code, adds it as the act parameter and posts, so callers
 * add any other parameters beforehand. Replies are parsed by SgService.
 */
package com.calrevel.calrevel.service;

import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class UserForgetPasswordService extends SgService {
	
	protected int act = 0;
	
	private final String API_URI = "/client/User/JsonUserForgetPassword.php";
	
	public UserForgetPasswordService(){}
	
	public void checkMobile(OnServiceListener listener){
		act = 1;
		addParam("act", "1");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void checkVCode(OnServiceListener listener){
		act = 2;
		addParam("act", "2");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	/**
	 * The final step; with no toModel override here, its reply is handled entirely by the base
	 * parser.
	 */
	public void setPassword(OnServiceListener listener){
		act = 3;
		addParam("act", "3");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}

}
