/*
 * Talks to one gift endpoint on the server, choosing the operation by an "act" request parameter
 * and parsing each reply into the matching model. Every request method stores its code in the act
 * field, adds the same code as the "act" parameter and posts to the base URL plus the endpoint
 * path. toModel later reads that field to pick a converter. The field is the only state linking a
 * request to its parsing, so one instance should carry one request at a time: a second call before
 * the first reply is parsed would make that reply go through the second call's converter.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.gifts.GiftBankListModel;
import com.aldalia.songli.model.gifts.GiftCirculateListModel;
import com.aldalia.songli.model.gifts.GiftPickUpGoodsDetailsModel;
import com.aldalia.songli.model.gifts.GiftPickUpGoodsListModel;
import com.aldalia.songli.model.gifts.GiftPresentDetailsModel;
import com.aldalia.songli.model.gifts.GiftPresentListModel;
import com.aldalia.songli.model.gifts.GiftPresentModel;
import com.aldalia.songli.model.gifts.GiftReceivedDetailsModel;
import com.aldalia.songli.model.gifts.GiftReceivedListModel;
import com.aldalia.songli.model.gifts.GiftWishesListModel;
import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgAlipayModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayMethodModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgWxPayModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 礼品服务类
 */
public class GiftService extends SgService {

    /**
     * Path appended to SgServiceConfig.baseUrl by every request method; all operations share it
     * and differ only by the act parameter.
     */
    private static final String APIURL = "/client/User/JsonGify.php";
    /**
     * Code of the most recent request, set before post so toModel can choose the converter for the
     * reply. It is zero until a request method runs, which sends toModel to the default branch.
     */
    private int act;

    /**
     * 转化为银行帐号列表类型
     *
     * @param data
     * @return
     */
    public GiftBankListModel toGiftBankListModel(JSONObjectProxy data){
        return GiftBankListModel.toModel(data);
    }

    /**
     * 转化为收到的礼品列表类型
     * @param data
     * @return
     */
    public GiftReceivedListModel toGiftReceivedListModel(JSONObjectProxy data){
        return GiftReceivedListModel.toModel(data);
    }

    /**
     * 转化为寄语类型
     * @param data
     * @return
     */
    public GiftWishesListModel toGiftWishesListModel(JSONObjectProxy data){
        return GiftWishesListModel.toModel(data);
    }

    /**
     * 转化为赠送礼品类型
     * @param data
     * @return
     */
    public GiftPresentModel toGiftPresentModel(JSONObjectProxy data){
        return GiftPresentModel.toModel(data);
    }

    /**
     * 转化为送出的礼品列表类型
     * @param data
     * @return
     */
    public GiftPresentListModel toGiftPresentListModel(JSONObjectProxy data){
        return GiftPresentListModel.toModel(data);
    }

    /**
     * 转化为收到的礼品详情类型
     * @param data
     * @return
     */
    public GiftReceivedDetailsModel toGiftReceivedDetailsModel(JSONObjectProxy data){
        return GiftReceivedDetailsModel.toModel(data);
    }

    /**
     * 转化为送出的礼品详情类型
     * @param data
     * @return
     */
    public GiftPresentDetailsModel toGiftPresentDetailsModel(JSONObjectProxy data){
        return GiftPresentDetailsModel.toModel(data);
    }

    /**
     * 转化为支付方式类型
     * @param data
     * @return
     */
    public SgPayMethodModel toGiftPayMethodModel(JSONObjectProxy data){
        return SgPayMethodModel.toModel(data);
    }

    /**
     * 转化为微信支付参数类型
     * @param data
     * @return
     */
    public SgWxPayModel toWxPayModel(JSONObjectProxy data){
        return SgWxPayModel.toModel(data);
    }

    /**
     * 转化为支付宝支付参数类型
     * @param data
     * @return
     */
    public SgAlipayModel toAlipayModel(JSONObjectProxy data){
        return SgAlipayModel.toModel(data);
    }

    /**
     * 转化为循环赠送列表
     * @param data
     * @return
     */
    public GiftCirculateListModel toCirculateModel(JSONObjectProxy data){
        // The array under "circulate" is read from the object toModel has already unwrapped from
        // "data". If that object is null, this call throws and toModel's catch turns the failure
        // into a null result.
        JSONArrayProxy circulate = data.getJSONArrayOrNull("circulate");
        return GiftCirculateListModel.toModel(circulate);
    }

    /**
     * 转化为提货表单列表类型
     * @param data
     * @return
     */
    public GiftPickUpGoodsListModel toPickUpGoodsListModel(JSONObjectProxy data){
        return GiftPickUpGoodsListModel.toModel(data);
    }

    /**
     * 转化为提货单详情
     * @param data
     * @return
     */
    public GiftPickUpGoodsDetailsModel toGiftPickUpGoodsDetailsModel(JSONObjectProxy data) {
        return GiftPickUpGoodsDetailsModel.toModel(data);
    }

    /**
     * Parses a reply in three steps. A nonzero "error" hands the whole envelope to the base
     * parser. Otherwise the nested "data" object, when the key exists, replaces the envelope, and
     * act then picks a converter. Any exception yields null, as does a null reply.
     */
    @Override
    public SgModel toModel(JSONObjectProxy data) {

        if (data!=null){
            try {
                // getInt throws when "error" is absent, so a reply without it ends in the catch
                // and returns null rather than reaching the base parser.
                int error = data.getInt("error");
                if (error!=0){
                    return super.toModel(data);
                }

                // Kept so the default branch gets the full envelope with its error code and
                // message, not just the nested payload.
                JSONObjectProxy raw = data;
                if (data.has("data")){
                    data = data.getJSONObjectOrNull("data");
                }

                // Act codes with no case here (5, 8, 10, 15, 19, 21, 22, 23, and 0 before any
                // request) fall to default. For example, payBalance sets 5, so its successful
                // reply is parsed by the base parser from the raw envelope.
                switch (act){
                    case 1:
                        return toGiftPresentModel(data);
                    case 2:
                        return toGiftPresentListModel(data);
                    case 3:
                        return toGiftPresentDetailsModel(data);
                    case 4:
                        return toGiftPayMethodModel(data);
                    case 6:
                        return toGiftReceivedListModel(data);
                    case 7:
                        return toGiftReceivedDetailsModel(data);
                    case 9:
                        return toGiftBankListModel(data);
                    case 12:
                        return toGiftWishesListModel(data);
                    case 13:
                        return toWxPayModel(data);
                    case 14:
                        return toAlipayModel(data);
                    case 16:
                        return toCirculateModel(data);
                    case 17:
                        return toPickUpGoodsListModel(data);
                    case 18:
                        return toGiftPickUpGoodsDetailsModel(data);
                    default:
                        return super.toModel(raw);
                }
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    /**
     * 赠送礼品
     *
     * @param l
     */
    public void giftPresent(OnServiceListener l) {
        // Field and parameter must carry the same code: the field steers toModel, and the
        // parameter tells the server which operation to run.
        act = 1;
        addParam("act", "1");
        post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 送出的礼品列表
     *
     * @param l
     */
    public void giftPresentList(OnServiceListener l) {
        act = 2;
        addParam("act", "2");
        post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 送出礼品详情
     *
     * @param l
     */
    public void giftPresentDetails(OnServiceListener l) {
        act = 3;
        addParam("act", "3");
        post(SgServiceConfig.baseUrl+APIURL, l);
    }


    /**
     * 收到礼品列表
     *
     * @param l
     */
    public void receivedGiftList(OnServiceListener l) {
        act = 6;
        addParam("act", "6");
        post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 收到礼品详情
     *
     * @param l
     */
    public void receivedGiftDetails(OnServiceListener l) {
        act = 7;
        addParam("act", "7");
        post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 收取礼品
     *
     * @param l
     */
    public void receivedGift(OnServiceListener l) {
        // Act 8 has no converter in toModel, so the reply to collecting a gift is parsed by the
        // base parser.
        act = 8;
        addParam("act", "8");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 换取现金帐号列表
     *
     * @param l
     */
    public void giftBankList(OnServiceListener l) {
        act = 9;
        addParam("act", "9");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 加载寄语列表
     *
     * @param l
     */
    public void loadWishes(OnServiceListener l) {
        act = 12;
        addParam("act", "12");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 获取支付方式列表
     *
     * @param l
     */
    public void loadPayMethodList(OnServiceListener l) {
        // Code 4 maps to toGiftPayMethodModel in toModel, which turns the payload into the list of
        // offered payment methods.
        act = 4;
        addParam("act", "4");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 余额支付
     *
     * @param l
     */
    public void payBalance(OnServiceListener l) {
        act = 5;
        addParam("act", "5");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 支付宝支付
     *
     * @param l
     */
    public void payAlipay(OnServiceListener l) {
        act = 14;
        addParam("act", "14");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 微信支付
     *
     * @param l
     */
    public void payWeixin(OnServiceListener l) {
        // Code 13 maps to toWxPayModel and 14 (payAlipay) to toAlipayModel in toModel, each
        // turning the payload into payment parameters for that method.
        act = 13;
        addParam("act", "13");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 兑换成现金
     *
     * @param l
     */
    public void exchangeBalance(OnServiceListener l) {
        act = 10;
        addParam("act", "10");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 提货
     *
     * @param l
     */
    public void pickUpGoods(SgService.OnServiceListener l) {
        // Code 15 has no case in toModel. loadPickUpGoodsList (17) and loadPickUpGoodsDetails (18)
        // each get their own converter.
        act = 15;
        addParam("act", "15");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 加载循环赠送列表
     *
     * @param l
     */
    public void loadCirculate(OnServiceListener l) {
        act = 16;
        addParam("act", "16");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 加载提货表单列表
     *
     * @param l
     */
    public void loadPickUpGoodsList(SgService.OnServiceListener l) {
        act = 17;
        addParam("act", "17");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 加载提货单详情
     *
     * @param l
     */
    public void loadPickUpGoodsDetails(SgService.OnServiceListener l) {
        act = 18;
        addParam("act", "18");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 检查支付状态
     *
     * @param l
     */
    public void checkOrderPayState(SgService.OnServiceListener l) {
        // Code 19 has no case in toModel, so the payment-state reply reaches the caller through
        // the base parser on the raw envelope.
        act = 19;
        addParam("act", "19");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 从收礼列表中删除
     *
     * @param l
     */
    public void removeReceivedGift(SgService.OnServiceListener l) {
        act = 21;
        addParam("act", "21");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 从送礼列表中删除
     *
     * @param l
     */
    public void removePresentGift(OnServiceListener l) {
        act = 22;
        addParam("act", "22");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }

    /**
     * 从提货列表中删除
     *
     * @param l
     */
    public void removePickUpGoods(SgService.OnServiceListener l) {
        act = 23;
        addParam("act", "23");
        post(SgServiceConfig.baseUrl + APIURL, l);
    }
}
