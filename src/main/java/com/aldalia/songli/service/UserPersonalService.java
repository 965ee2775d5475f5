/*
 * Wraps one personal-centre endpoint whose operations are chosen by a numeric act code. Each
 * public method records the code in act, adds it as the "act" parameter and posts. When a response
 * is parsed, toModel reads act back to pick a converter, so act must still hold the code of the
 * request being parsed, and one instance should carry a single request at a time. Converters
 * unwrap a "data" object before building a typed model. Error responses and codes without a
 * converter get the base conversion.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.AccountModel;
import com.aldalia.songli.model.BankListModel;
import com.aldalia.songli.model.ChannelQRCodeModel;
import com.aldalia.songli.model.ModifyPassWordModel;
import com.aldalia.songli.model.MyProductListModel;
import com.aldalia.songli.model.MyPromotionListModel;
import com.aldalia.songli.model.UserCreditsModel;
import com.aldalia.songli.model.UserPersonalModel;
import com.aldalia.songli.model.WithdrawCashListModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 个人中心
 */
public class UserPersonalService extends SgService {
	private static final String API_URL = "/client/User/JsonUserPersonal.php";
	/**
	 * Holds the code of the most recent request; every public method writes it and toModel reads
	 * it. It is zero until the first call, which makes toModel take the default branch.
	 */
	private int act;

	private UserPersonalModel toUserPersonalModel(JSONObjectProxy model) {
		// Every to*Model helper follows this pattern: if the response has a "data" key, the nested
		// object replaces it, otherwise the whole response is converted. If the unwrapped value is
		// null, the helper returns null instead of a model.
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : UserPersonalModel.toModel(model);
	}
	
	private ModifyPassWordModel toModifyPassWordModel(JSONObjectProxy model) {
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : ModifyPassWordModel.toModel(model);
	}
	
	private UserCreditsModel toUserCreditsModel(JSONObjectProxy model) {
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : UserCreditsModel.toModel(model);
	}

	private MyProductListModel toMyProductListModel(JSONObjectProxy model) {
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : MyProductListModel.toModel(model);
	}
	
	private ChannelQRCodeModel toChannelQRCodeModel(JSONObjectProxy model) {
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : ChannelQRCodeModel.toModel(model);
	}
	
	private MyPromotionListModel toPromotionListModel(JSONObjectProxy model)
	{
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : MyPromotionListModel.toModel(model);
	}
	
	private AccountModel toAccountModel(JSONObjectProxy model)
	{
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : AccountModel.toModel(model);
	}
	
	private BankListModel toBankListModel(JSONObjectProxy model) {
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : BankListModel.toModel(model);
	}

	private WithdrawCashListModel toWithdrawCashListModel(JSONObjectProxy model) {
		if(model.has("data"))
			model = model.getJSONObjectOrNull("data");
		return (null == model) ? null : WithdrawCashListModel.toModel(model);
	}

	@Override
	public SgModel toModel(JSONObjectProxy c) {
		if (c == null) {
			return null;
		}
		try{
			// A non-zero "error" skips the act dispatch, so failures always get the base model;
			// any exception here, including one from reading "error", makes toModel return null.
			if (c.getInt("error") != 0) {
				return super.toModel(c);
			}
			// Example: after loadAccount sets act to 14, a response with error 0 becomes an
			// AccountModel built from its "data" object. Codes 13 and 15 both produce a
			// BankListModel.
			switch (act) 
			{
			case 1:
					return toUserPersonalModel(c);
			case 3:
				return toModifyPassWordModel(c);
			case 12:	// 积分中心
				return toUserCreditsModel(c);
			case 13:		// 银行账户列表
				return toBankListModel(c);
			case 14:		// 加载账户
				return toAccountModel(c);
			case 15:		// 加载收款
				return toBankListModel(c);
			case 17:		// 提现
				// Withdrawal has no typed model and uses the base conversion, the same result the
				// default path gives.
				return super.toModel(c);				
			case 18:		// 获取提现列表
				return toWithdrawCashListModel(c);
			case 26:		// 获取二维码
				return toChannelQRCodeModel(c);
			case 31:		// 获取已购买
				return toMyProductListModel(c);
			case 32:		// 推广好友
				return toPromotionListModel(c);
			// Codes 2, 4, 10, 11 and 16 have no case and fall through to the base conversion after
			// the switch.
			default:
			}
		} catch (Exception e) {
			// Converter failures are swallowed here, so a listener may receive null for a response
			// that did arrive.
			return null;
		}
		return super.toModel(c);
	}

	public void loadData(OnServiceListener listener) {
		act = 1;
		addParam("act", "1");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	public void setting(OnServiceListener listener) {
		act = 2;
		addParam("act", "2");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}

	public void modifyPassWord(OnServiceListener listener) {
		act = 3;
		addParam("act", "3");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	public void markUser(OnServiceListener listener) {
		act = 4;
		addParam("act", "4");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
/**
 * 积分中心
 */
	// 获取我的积分
	public void getUserCredits(OnServiceListener listener) {
		act = 12;
		addParam("act", "12");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	// 积分提现
	public void creditsToCash(OnServiceListener listener) {
		// Act 10 has no case in toModel, so its response gets the base model.
		act = 10;
		addParam("act", "10");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	// 绑定提现银行账户
	public void bindReceivables(OnServiceListener listener) {
		// Sends the same act code 11 as bindBank.
		act = 11;
		addParam("act", "11");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
/**
 * 我的产品	
 */
	// 获取已购买项目
	public void loadMyProduct(OnServiceListener listener) {
		act = 31;
		addParam("act", "31");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
/**
 * 推广好友
 */
	// 获取二维码
	public void makeChannelQRCode(OnServiceListener listener) {
		act = 26;
		addParam("act", "26");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	public void loadPromotionList(OnServiceListener listener) {
		act = 32;
		addParam("act", "32");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
/**
 * 提现
 */
	public void loadAccount(OnServiceListener listener) {
		act = 14;
		addParam("act", "14");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	public void loadDefaultReceivables(OnServiceListener listener) {
		act = 15;
		addParam("act", "15");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	public void withdrawCash(OnServiceListener listener) {
		act = 17;
		addParam("act", "17");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	public void loadWithdrawCashList(OnServiceListener listener) {
		act = 18;
		addParam("act", "18");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}

/**
 *  银行账户
 */
	// 绑定银行账户
	public void bindBank(OnServiceListener listener) {
		act = 11;
		addParam("act", "11");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	// 获取银行账户列表
	public void loadReceivables(OnServiceListener listener) {
		act = 13;
		addParam("act", "13");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
	// 解绑银行账户
	public void removeReceivables(OnServiceListener listener) {
		// Act 16 has no case in toModel and gets the base model.
		act = 16;
		addParam("act", "16");
		post(SgServiceConfig.baseUrl+API_URL, listener);
	}
	
}
