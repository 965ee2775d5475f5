/*
 * Manages shipping addresses through one endpoint, with an action code telling the server what to
 * do. Each public method stores its code in act, adds it as the act parameter and posts. toModel
 * later reads act to pick the conversion, so act must be set before the reply is converted and
 * reflects the most recently started action on this instance. Codes 1 to 4 (create, modify,
 * delete, set default) use the base conversion; codes 5 to 7 (list, default, single address) build
 * an SgAddressListModel from the nodes array via toAddressModel, and parse failures turn into
 * null.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.address;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressListModel;
import com.ralvovia.sgframelibrary.model.mall.address.SgAddressModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 收货地址服务
 */
public class SgAddressService extends SgService {

    /**
     * Appended to SgServiceConfig.baseUrl by every request method below.
     */
    private static final String API_URL = "/client/User/JsonMallConsignee.php";

    // 动作
    public int act;

    /**
     * Switches on act, the last action code posted by this instance; its initial value of 0
     * matches no case, so a reply converted before any request falls through to the base
     * conversion.
     */
    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {

        if (jsonObjectProxy == null) {

            return null;
        }

        try {

            // Error replies go to the base conversion whatever the action.
            if (jsonObjectProxy.getInt("error") != 0) {

                return super.toModel(jsonObjectProxy);
            }

            // 根据请求动作转换
            switch (act) {
                // 添加地址
                case 1:
                    return super.toModel(jsonObjectProxy);
                // 修改地址
                case 2:
                    return super.toModel(jsonObjectProxy);
                // 删除地址
                case 3:
                    return super.toModel(jsonObjectProxy);
                // 设置默认地址
                case 4:
                    return super.toModel(jsonObjectProxy);
                // 加载列表
                case 5:
                    return toAddressListModel(jsonObjectProxy);
                // 默认地址
                case 6:
                    // The default address and the single-address reply are parsed the same way as
                    // the full list, so codes 6 and 7 also produce an SgAddressListModel.
                    return toAddressListModel(jsonObjectProxy);
                // 获取收货地址
                case 7:
                    return toAddressListModel(jsonObjectProxy);
                default:
                    break;
            }
        } catch (Exception e) {
            // 此处不需要解析错误，所以捕获后将模型置null
            return null;
        }

        return super.toModel(jsonObjectProxy);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 解析实现

    /**
     * json to 地址列表<br/>
     * <i>注意：如果解析出错，返回null，应对错误数据</i>
     *
     * @param jsonObjectProxy json
     *
     * @return 地址列表
     */
    private SgModel toAddressListModel(JSONObjectProxy jsonObjectProxy) {

        // Starts null so any exception below leaves the result null; the outer do-while(false)
        // only frames the try.
        SgModel addressListModel = null;
        do {
            try {

                SgAddressListModel tmp = new SgAddressListModel();

                // The inner do-while(false) lets break exit early while tmp is still kept as the
                // result.
                do {
                    // error and dsp are read with plain getters here, unlike in toAddressModel; a
                    // failure reading them makes the whole list null.
                    tmp.error = jsonObjectProxy.getInt("error");
                    tmp.dsp = jsonObjectProxy.getString("dsp");

                    // 如果有结果集
                    JSONObjectProxy dataJsonObjectProxy = jsonObjectProxy;
                    if (jsonObjectProxy.has("data")) {

                        dataJsonObjectProxy = jsonObjectProxy.getJSONObject("data");
                    }

                    // 解析节点
                    JSONArrayProxy nodesJSONArrayPoxy = dataJsonObjectProxy.getJSONArrayOrNull("nodes");
                    // A missing or empty nodes array is not treated as an error: the list keeps
                    // error and dsp but holds no addresses.
                    if (nodesJSONArrayPoxy == null) {

                        break;
                    } else if (nodesJSONArrayPoxy.length() == 0) {

                        break;
                    }

                    // 逐个转换
                    for (int i = 0; i < nodesJSONArrayPoxy.length(); i++) {

                        // A node that fails to parse comes back null and is skipped, so one bad
                        // entry does not discard the list; for example, with three nodes where the
                        // second one's conversion fails, the list holds the first and third.
                        SgAddressModel mode = (SgAddressModel) toAddressModel(nodesJSONArrayPoxy.getJSONObject(i));

                        if (mode != null) {
                            tmp.add(mode);
                        }
                    }
                } while (false);

                addressListModel = tmp;
            } catch (Exception e) {
                // 此处不用解析错误，因此直接用null，然后处理
                addressListModel = null;
            }
        } while (false);

        return addressListModel;
    }

    /**
     * json to 地址<br/>
     * <i>注意：如果报错则返回null</i>
     *
     * @param jsonObjectProxy json
     *
     * @return 地址
     */
    private SgModel toAddressModel(JSONObjectProxy jsonObjectProxy) {

        // Returns null on any parse failure so toAddressListModel can drop that node.
        SgModel addressModel = null;
        do {
            try {

                SgAddressModel tmp = new SgAddressModel();

                do {
                    // error、dsp 可能不存在
                    if (jsonObjectProxy.has("error")) {
                        // error and dsp are read only when present, since a node inside the list
                        // need not carry them.
                        tmp.error = jsonObjectProxy.getInt("error");
                    }
                    if (jsonObjectProxy.has("dsp")) {
                        tmp.dsp = jsonObjectProxy.getString("dsp");
                    }

                    // The ids, state and consignee use plain getters, so a failure on any of them
                    // fails the node; linkman, postCode, address and phone use the OrNull getters
                    // and may end up null.
                    tmp.id = jsonObjectProxy.getInt("id");
                    tmp.state = jsonObjectProxy.getInt("state");
                    tmp.provinceId = jsonObjectProxy.getInt("provinceId");
                    tmp.cityId = jsonObjectProxy.getInt("cityId");
                    tmp.districtId = jsonObjectProxy.getInt("districtId");
                    tmp.townId = jsonObjectProxy.getInt("townId");
                    tmp.consignee = jsonObjectProxy.getString("consignee");
                    tmp.linkman = jsonObjectProxy.getStringOrNull("linkman");
                    tmp.postCode = jsonObjectProxy.getStringOrNull("postCode");
                    tmp.address = jsonObjectProxy.getStringOrNull("address");
                    tmp.phone = jsonObjectProxy.getStringOrNull("phone");

                    // 名称
                    if (jsonObjectProxy.has("provinceName")) {

                        // Each region name becomes an empty string when its key is absent.
                        tmp.provinceName = jsonObjectProxy.getString("provinceName");
                    } else {

                        tmp.provinceName = "";
                    }
                    if (jsonObjectProxy.has("cityName")) {

                        tmp.cityName = jsonObjectProxy.getString("cityName");
                    } else {

                        tmp.cityName = "";
                    }
                    if (jsonObjectProxy.has("districtName")) {

                        tmp.districtName = jsonObjectProxy.getString("districtName");
                    } else {

                        tmp.districtName = "";
                    }
                    if (jsonObjectProxy.has("townName")) {

                        tmp.townName = jsonObjectProxy.getString("townName");
                    } else {

                        tmp.townName = "";
                    }
                } while (false);

                addressModel = tmp;
            } catch (Exception e) {
                // 解析错误
                addressModel = null;
            }
        } while (false);

        return addressModel;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 业务实现

    // /////////////////////////////////////////////////////////////////////////
    // 加载

    /**
     * 加载收货地址列表
     *
     * @param listener 回调
     */
    public void loadList(OnServiceListener listener) {

        // Code 5: the reply is parsed into an address list.
        this.act = 5;

        this.addParam("act", "5");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 加载默认收货地址
     *
     * @param listener 回调
     */
    public void loadDefault(OnServiceListener listener) {

        // Code 6, parsed like the list.
        this.act = 6;

        this.addParam("act", "6");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 加载收货地址
     *
     * @param listener 回调
     */
    public void loadAddress(OnServiceListener listener) {
        // Code 7, also parsed into a list model.
        this.act = 7;

        this.addParam("act", "7");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 创建收货地址
     *
     * @param listener 回调
     */
    public void createAddress(OnServiceListener listener) {

        // Codes 1 to 4 get only the base conversion, so no address data is parsed from the reply.
        this.act = 1;

        this.addParam("act", "1");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 修改收货地址
     *
     * @param listener 回调
     */
    public void modifyAddress(OnServiceListener listener) {
        this.act = 2;

        this.addParam("act", "2");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 设置指定收货地址为默认
     *
     * @param listener 回调
     */
    public void setDefault(OnServiceListener listener) {

        this.act = 4;

        this.addParam("act", "4");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 删除指定收货地址
     *
     * @param listener 回调
     */
    public void removeAddress(OnServiceListener listener) {

        this.act = 3;

        this.addParam("act", "3");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }
}
