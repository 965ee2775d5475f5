/*
 * Requests an SMS captcha from one endpoint, using act 1 for registration and act 2 for a
 * forgotten password. Each method records its code in act, adds it as the act parameter and posts,
 * and reply parsing is left to SgService.
 */
package com.calrevel.calrevel.service;

import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class SmsCaptchaService extends SgService {
	
	protected int act = 0;
	
	private final String API_URI = "/client/User/JsonSmsCaptcha.php";
	
	public SmsCaptchaService(){}
	
	/**
	 * Any other parameters must be added before this call, because post sends the request with the
	 * parameters set so far.
	 */
	public void registerSms(OnServiceListener listener){
		act = 1;
		addParam("act", "1");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void forgetPasswordSms(OnServiceListener listener){
		act = 2;
		addParam("act", "2");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}

}
