/*
 * Drives the forgot-password requests against one endpoint. checkMobile, checkVCode and
 * setPassword send act codes 1, 2 and 3 respectively; each records the code in act and posts with
 * the caller's listener.
 */
package com.aldalia.songli.service;

import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

// 忘记密码
public class UserForgetPasswordService extends SgService {
	private final String API_URI = "/client/User/JsonUserForgetPassword.php";
	protected int act = 0;
	
	public void checkMobile(OnServiceListener listener) {
		act = 1;
		addParam("act", "1");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void checkVCode(OnServiceListener listener) {
		act = 2;
		addParam("act", "2");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void setPassword(OnServiceListener listener) {
		act = 3;
		addParam("act", "3");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
}
