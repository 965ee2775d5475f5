/*
 * Requests SMS verification codes from one endpoint. Each method stores its request code in act,
 * adds it as the "act" parameter, and posts to the configured base URL plus API_URI with the
 * caller's listener.
 */
package com.aldalia.songli.service;

import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

// 获取短信验证码
public class SmsCaptchaService extends SgService {
	private final String API_URI = "/client/User/JsonSmsCaptcha.php";
	protected int act = 0;
	public void registerSms(OnServiceListener listener) {
		act = 1;
		addParam("act", "1");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void forgetPasswordSms(OnServiceListener listener) {
		act = 2;
		addParam("act", "2");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
	
	public void payPasswordSms(OnServiceListener listener) {
		act = 3;
		addParam("act", "3");
		super.post(SgServiceConfig.baseUrl+API_URI, listener);
	}
}
