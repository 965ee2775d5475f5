/*
 * Sends order operations to one endpoint, each identified by an "act" code. Each public request
 * method stores its code in act and posts the same code as a parameter, so a reply is matched to
 * the most recently called request. On an error of 0, toModel sends codes 10, 11, 12, 33 and 34 to
 * the dedicated to...Model builders. Every other code, and every non-zero error, goes to the
 * default SgService conversion. Each builder returns null when parsing throws.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.order;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgMakeOrderResultModel;
import com.ralvovia.sgframelibrary.model.mall.order.SgOrderDetailsModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgAlipayModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgPayAndLogisticsSupportListModel;
import com.ralvovia.sgframelibrary.model.mall.pay.SgWxPayModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 订单信息提交Service类
 */

public class SgOrderUserHandleService extends SgService {

    /**
     * 请求接口的路径
     */
    private static final String API_URL = "/client/User/JsonOrderUserHandle.php";

    /**
     * Code of the last request sent; each request method below sets its own value.
     */
    private int act;


    /**
     * 构造模型
     * @param jsonObjectProxy
     * @return
     */
    public SgModel toMakeOrderResultModel(JSONObjectProxy jsonObjectProxy){
        // Reads the order result from a nested "data" object when one exists, otherwise from the
        // top level, and returns null if the model cannot be built.
        SgMakeOrderResultModel model = null;
        try {
            JSONObjectProxy dataProxy = jsonObjectProxy;
            if(dataProxy.has("data")){
                 dataProxy = jsonObjectProxy.getJSONObject("data");
            }

            model = SgMakeOrderResultModel.toModel(dataProxy);
        } catch (Exception e) {

        }
        return model;
    }

    /**
     * Unlike the other builders, passes the whole reply to SgOrderDetailsModel.toModel without
     * unwrapping "data"; an exception gives null.
     */
    public SgModel toOrderDetailsModel(JSONObjectProxy jsonObjectProxy){
        SgOrderDetailsModel model = null;
        try {
            model = SgOrderDetailsModel.toModel(jsonObjectProxy);
        } catch (Exception e) {

        }
        return model;
    }

    /**
     * Takes the "nodes" array, from "data" when present or else from the top level, and builds the
     * list of supported payment and delivery options from it; a missing array makes the result
     * null.
     */
    public SgModel toPayAndLogisticsSupportModel(JSONObjectProxy jsonObjectProxy){
        SgPayAndLogisticsSupportListModel model =null;
        try {
            JSONObjectProxy dataObj = jsonObjectProxy;
            if(dataObj.has("data")){
                dataObj = jsonObjectProxy.getJSONObject("data");
            }
            JSONArrayProxy nodes = dataObj.getJSONArray("nodes");
            model = SgPayAndLogisticsSupportListModel.toModel(nodes);
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Builds the act 33 payment model from "data" or the top-level object; null if parsing throws.
     */
    public SgWxPayModel toWxPayModel(JSONObjectProxy jsonObjectProxy){
        SgWxPayModel model = null;
        try {
            JSONObjectProxy dataObj = jsonObjectProxy;
            if(dataObj.has("data")){
                dataObj = jsonObjectProxy.getJSONObject("data");
            }
            model = SgWxPayModel.toModel(dataObj);
        } catch (Exception e) {

        }

        return model;
    }

    /**
     * Uses the same unwrapping as toWxPayModel but builds SgAlipayModel for the act 34 reply; null
     * on failure.
     */
    public SgAlipayModel toAlipayModel(JSONObjectProxy jsonObjectProxy){
        SgAlipayModel model = null;
        try {
            JSONObjectProxy dataObj = jsonObjectProxy;
            if(dataObj.has("data")){
                dataObj = jsonObjectProxy.getJSONObject("data");
            }
            model = SgAlipayModel.toModel(dataObj);
        } catch (Exception e) {
        }

        return model;
    }

    @SuppressWarnings("all")
    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgModel model = null;
        if(jsonObjectProxy != null){
            try {
                // If "error" is missing or not an int, the exception is caught and null is
                // returned.
                int error = jsonObjectProxy.getInt("error");
                if(error == 0){
                    //数据没有出错
                    switch (act){
                        case 10: // 提交订单
                            model = toMakeOrderResultModel(jsonObjectProxy);
                            break;
                        case 11: // 订单详情
                            model = toOrderDetailsModel(jsonObjectProxy);
                            break;
                        // Codes 31 and 32 here, and 1, 8, 9, 3 and 4 below, are handled exactly
                        // like default, by the base conversion.
                        case 31:
                        case 32:
                            model = super.toModel(jsonObjectProxy);
                            break;
                        case 33: // 微信支付
                            model = toWxPayModel(jsonObjectProxy);
                            break;
                        case 34: // 支付宝支付
                            model = toAlipayModel(jsonObjectProxy);
                            break;
                        case 1:
                        case 8:
                        case 9:
                        case 3:
                        case 4:
                            model = super.toModel(jsonObjectProxy);
                            break;
                        // Code 12 is the only one whose reply is read as a node list.
                        case 12: // 支付方式和物流
                            model = toPayAndLogisticsSupportModel(jsonObjectProxy);
                            break;
                        default:
                            model = super.toModel(jsonObjectProxy);
                            break;

                    }
                }else{
                    model = super.toModel(jsonObjectProxy);
                }
            } catch (Exception e) {
            }
        }
        return model;
    }

    /**
     * 提交订单
     * @param onServiceListener
     */
    public void makeOrder(OnServiceListener onServiceListener){
        // Code 10 places an order; its reply is parsed by toMakeOrderResultModel.
        act = 10;
        addParam("act", "10");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }




    /**
     * 加载订单详情
     * @param onServiceListener
     */
    public void loadOrderDetails(OnServiceListener onServiceListener){
        // Code 11 replies are parsed by toOrderDetailsModel.
        act = 11;
        addParam("act", "11");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 查看支持支付方式和物流
     * @param onServiceListener
     */
    public void payAndLogisticsSupportModel(OnServiceListener onServiceListener){
        // Code 12 replies are parsed by toPayAndLogisticsSupportModel into a list of options.
        act = 12;
        addParam("act", "12");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 货到付款
     * @param onServiceListener
     */
    public void payCashOnDelivery(OnServiceListener onServiceListener){
        // Cash on delivery (31) and balance payment (32) replies get only the base conversion.
        act = 31;
        addParam("act", "31");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 余额支付
     * @param onServiceListener
     */
    public void payBalance(OnServiceListener onServiceListener){
        act = 32;
        addParam("act", "32");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 微信支付
     * @param onServiceListener
     */
    public void payWeixin(OnServiceListener onServiceListener){
        // Code 33 replies are parsed by toWxPayModel into an SgWxPayModel.
        act = 33;
        addParam("act", "33");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 支付宝支付
     * @param onServiceListener
     */
    public void payAlipay(OnServiceListener onServiceListener){
        // Code 34 replies are parsed by toAlipayModel into an SgAlipayModel.
        act = 34;
        addParam("act", "34");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 订单签收
     * @param onServiceListener
     */
    public void orderReceipt(OnServiceListener onServiceListener){
        // Codes 1, 8, 9, 3 and 4, used by the receipt, close, remove, return-apply and
        // return-deliver methods, all get the base conversion.
        act = 1;
        addParam("act", "1");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 关闭订单
     * @param onServiceListener
     */
    public void orderClose(OnServiceListener onServiceListener){
        act = 8;
        addParam("act", "8");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 删除订单
     * @param onServiceListener
     */
    public void orderRemove(OnServiceListener onServiceListener){
        act = 9;
        addParam("act", "9");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 订单退货申请
     * @param onServiceListener
     */
    public void orderReturnApply(OnServiceListener onServiceListener){
        act = 3;
        addParam("act", "3");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }

    /**
     * 退货物流发货
     * @param onServiceListener
     */
    public void orderReturnDeliver(OnServiceListener onServiceListener){
        act = 4;
        addParam("act", "4");
        post(SgServiceConfig.baseUrl+API_URL, onServiceListener);
    }
}
