/*
 * Runs mobile registration against one endpoint: checkMobile sends act 2, checkVCode act 3 and
 * register act 1. Each records the code in act, adds it as the "act" parameter and posts with the
 * caller's listener.
 */
package com.aldalia.songli.service;

import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 *  用户注册service
 */
public class UserRegisterService extends SgService {
	private final String API_URI = "/client/User/JsonUserRegisterWithMobile.php";
	protected int act = 0;
	
	public void checkMobile(OnServiceListener listener) {
		act = 2;
		addParam("act", "2");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void checkVCode(OnServiceListener listener) {
		act = 3;
		addParam("act", "3");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void register(OnServiceListener listener) {
		act = 1;
		addParam("act", "1");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
}
