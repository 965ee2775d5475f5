/*
 * Posts the three registration steps to one endpoint: checking the mobile number (act 2), checking
 * the verification code (act 3) and registering (act 1). The step is chosen by the "act"
 * parameter. This class does not override toModel, so the base class parses every reply.
 */
package com.calrevel.calrevel.service;

import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

public class UserRegisterService extends SgService {
	protected int act = 0;
	private final String API_URI = "/client/User/JsonUserRegisterWithMobile.php";

	/** 验证手机号是否可用 */
	public void checkMobile(OnServiceListener onServiceListener) {
		// The field and the request parameter are set together so they agree for this request.
		act = 2;
		addParam("act", "2");
		super.post(SgServiceConfig.baseUrl + API_URI, onServiceListener);
	}

	/** 验证验证码是否可用 */
	public void checkVCode(OnServiceListener onServiceListener) {
		act = 3;
		addParam("act", "3");
		super.post(SgServiceConfig.baseUrl + API_URI, onServiceListener);
	}

	/** 注册 */
	public void register(OnServiceListener onServiceListener) {
		act = 1;
		addParam("act", "1");
		super.post(SgServiceConfig.baseUrl + API_URI, onServiceListener);
	}
}
