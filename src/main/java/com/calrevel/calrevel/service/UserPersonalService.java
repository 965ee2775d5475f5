/*
 * Sends personal-centre requests to one endpoint. Each request method sets the act field and an
 * "act" parameter before posting. toModel reads act when a reply is parsed, so at that moment the
 * field must still hold the value of the request whose reply it is. Replies with a non-zero error,
 * and acts that have no parser case, go to the base class's toModel.
 */
package com.calrevel.calrevel.service;

import com.calrevel.calrevel.model.ChannelQRCodeModel;
import com.calrevel.calrevel.model.ModifyPassWordModel;
import com.calrevel.calrevel.model.MyProductListModel;
import com.calrevel.calrevel.model.MyPromotionListModel;
import com.calrevel.calrevel.model.UserCreditsModel;
import com.calrevel.calrevel.model.UserPersonalModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 个人中心
 *
 */
public class UserPersonalService extends SgService {
	/**
	 * Appended to SgServiceConfig.baseUrl on every post.
	 */
	private final static String API_URL = "/client/User/JsonUserPersonal.php";
	private int act = 0;

	/**
	 * 个人中心分解
	 * 
	 * @param jsonData
	 * @return
	 */
	private UserPersonalModel toUserPersonalModel(JSONObjectProxy jsonData) {
		// If the reply has a "data" key, only that object is parsed; otherwise the whole reply is.
		// When the lookup yields null, the method returns null.
		if (jsonData.has("data")) {
			jsonData = jsonData.getJSONObjectOrNull("data");
		}

		return jsonData == null ? null : UserPersonalModel.toModel(jsonData);
	}

	/**
	 * 修改密码分解
	 * 
	 * @param jsonData
	 * @return
	 */
	private ModifyPassWordModel toModifyPassWordModel(JSONObjectProxy jsonData) {
		if (jsonData.has("data")) {
			jsonData = jsonData.getJSONObjectOrNull("data");
		}

		return jsonData == null ? null : ModifyPassWordModel.toModel(jsonData);
	}

	/**
	 * 用户积分分解
	 * 
	 * @param jsonData
	 * @return
	 */
	private UserCreditsModel toUserCreditsModel(JSONObjectProxy jsonData) {
		if (jsonData.has("data")) {
			jsonData = jsonData.getJSONObjectOrNull("data");
		}

		return jsonData == null ? null : UserCreditsModel.toModel(jsonData);
	}


	/**我的商品列表分解*/
	private MyProductListModel toMyProductListModel(JSONObjectProxy jsonData) {
		if (jsonData.has("data")) {
			jsonData = jsonData.getJSONObjectOrNull("data");
		}

		return jsonData == null ? null : MyProductListModel.toModel(jsonData);
	}

	/**生成二维码分解*/
	private ChannelQRCodeModel toChannelQRCodeModel(JSONObjectProxy jsonData) {
		if (jsonData.has("data")) {
			jsonData = jsonData.getJSONObjectOrNull("data");
		}

		return jsonData == null ? null : ChannelQRCodeModel.toModel(jsonData);
	}

    /**推广列表分解*/
    private MyPromotionListModel toPromotionListModel(JSONObjectProxy jsonData) {
        if (jsonData.has("data")) {
            jsonData = jsonData.getJSONObjectOrNull("data");
        }

        return jsonData == null ? null : MyPromotionListModel.toModel(jsonData);
    }

	@Override
	public SgModel toModel(JSONObjectProxy jsonData) {
		SgModel module = null;
		if (jsonData != null) {
			try {
				// An error value other than 0 skips the act-specific parsers and hands the reply
				// to the base class.
				if (jsonData.getInt("error") != 0) {
					return super.toModel(jsonData);
				}
				// Worked case: act 12 with a reply {"error":0,"data":{...}} reaches
				// toUserCreditsModel, which parses the inner data object.
				switch (act) {
				case 1:
					return toUserPersonalModel(jsonData);

				case 3:
					return toModifyPassWordModel(jsonData);

				case 12:
					return toUserCreditsModel(jsonData);

				case 26:
					return toChannelQRCodeModel(jsonData);

				case 31:
					return toMyProductListModel(jsonData);

                case 32:
                    return toPromotionListModel(jsonData);


				// Acts 2, 10 and 11, and the initial 0, leave the switch and are parsed by
				// super.toModel after the try block.
				default:
					break;
				}
			} catch (Exception e) {
				return module;
			}
			module = super.toModel(jsonData);
		}
		return module;
	}

	/**
	 * 个人中心
	 * 
	 * @param onServiceListener
	 */
	public void loadData(OnServiceListener onServiceListener) {
		// act must be set before post so that toModel picks the personal-centre parser for this
		// reply.
		act = 1;
		addParam("act", "1");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}

	/**
	 * 设置
	 * 
	 * @param onServiceListener
	 */
	public void setting(OnServiceListener onServiceListener) {
		// toModel has no case for act 2, so the base class parses this reply.
		act = 2;
		addParam("act", "2");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}

	/**
	 * 修改密码
	 * 
	 * @param onServiceListener
	 */
	public void modifyPassWord(OnServiceListener onServiceListener) {
		act = 3;
		addParam("act", "3");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}

	/**
	 * 用户积分查询
	 * 
	 * @param onServiceListener
	 */
	public void getUserCredits(OnServiceListener onServiceListener) {
		act = 12;
		addParam("act", "12");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}

	/**
	 * 积分兑换现金
	 * 
	 * @param onServiceListener
	 */
	public void creditsToCash(OnServiceListener onServiceListener) {
		// Like act 2, act 10 has no parser case and falls back to the base class.
		act = 10;
		addParam("act", "10");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}

	/**
	 * 绑定收款方式
	 * 
	 * @param onServiceListener
	 */
	public void bindReceivables(OnServiceListener onServiceListener) {
		// Act 11 also falls back to the base class's toModel.
		act = 11;
		addParam("act", "11");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}

	/**
	 * 我的商品列表
	 *
	 * @param onServiceListener
	 */
	public void loadMyProduct(OnServiceListener onServiceListener) {
		// Act 31 is parsed into a MyProductListModel.
		act = 31;
		addParam("act", "31");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}

	/**
	 * 推广代码生成二维码
	 *
	 * @param onServiceListener
	 */
	public void makeChannelQRCode(OnServiceListener onServiceListener) {
		// Act 26 is parsed into a ChannelQRCodeModel.
		act = 26;
		addParam("act", "26");
		post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
	}


    /**
     * 推广列表
     *
     * @param onServiceListener
     */
    public void loadPromotionList(OnServiceListener onServiceListener) {
        // Act 32 is parsed into a MyPromotionListModel.
        act = 32;
        addParam("act", "32");
        post(SgServiceConfig.baseUrl + API_URL, onServiceListener);
    }
}
