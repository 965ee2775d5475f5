/*
 * Drives the shopping cart through one endpoint using numeric action codes. Each request method
 * stores its code in act and posts it as the act parameter; toModel reads act when converting the
 * reply, so the field must be set first and tracks the latest request on this instance. On a
 * successful reply, code 1 becomes an SgShoppingCartResultModel, codes 5 and 8 become an
 * SgShoppingCartModel of stores holding manifest lines, and every other code, as well as any error
 * reply, goes to the base conversion. An exception while parsing yields null.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.cart;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartManifestModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartResultModel;
import com.ralvovia.sgframelibrary.model.mall.cart.SgShoppingCartStoreModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 购物车服务
 */
public class SgShoppingCartService extends SgService {

    private static final String API_URL = "/client/User/JsonMallShoppingCart.php";

    // 动作
    private int act;

    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {

        if (jsonObjectProxy == null) {
            return null;
        }

        try {

            // Only a zero error code enters the switch; otherwise control drops to the base
            // conversion after the try.
            if (jsonObjectProxy.getInt("error") == 0) {

                switch (act) {
                    // 购物车列表
                    case 5:
                        return toShoppingCartModel(jsonObjectProxy);
                    // 添加到购物车
                    case 1:
                        return toShoppingCartResultModel(jsonObjectProxy);
                    // 加载购物车关联商品
                    case 8:
                        return toShoppingCartModel(jsonObjectProxy);
                    // 修改购物车商品数量
                    case 2:
                        // Code 2, like the unlisted code 4, needs no payload parsing and uses the
                        // base conversion.
                        return super.toModel(jsonObjectProxy);
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return super.toModel(jsonObjectProxy);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 转换购物车
     *
     * @param jsonObjectProxy json
     *
     * @return 购物车
     */
    private SgShoppingCartModel toShoppingCartModel(JSONObjectProxy jsonObjectProxy) {

        // Stays null unless a path below assigns it, which happens either when nodes is absent or
        // after every store parses.
        SgShoppingCartModel sgShoppingCartModel = null;
        do {

            SgShoppingCartModel tmpModel = new SgShoppingCartModel();

            try {
                // error is read with a plain getter; dsp may be missing and then stays null.
                tmpModel.error = jsonObjectProxy.getInt("error");
                tmpModel.dsp = jsonObjectProxy.getStringOrNull("dsp");

                JSONObjectProxy dataJsonObjectProxy = jsonObjectProxy;
                // Totals and nodes are read from the data object when present, else from the top
                // level.
                if (jsonObjectProxy.has("data")) {
                    dataJsonObjectProxy = jsonObjectProxy.getJSONObject("data");
                }

                // Paging counts are read with 0 as the fallback value.
                tmpModel.maxPage = dataJsonObjectProxy.getIntegerValue("maxPage", 0);
                tmpModel.page = dataJsonObjectProxy.getIntegerValue("page", 0);
                tmpModel.recordCount = dataJsonObjectProxy.getIntegerValue("recordCount", 0);
                tmpModel.total = dataJsonObjectProxy.getStringOrNull("total");
                tmpModel.freight = dataJsonObjectProxy.getStringOrNull("freight");
                tmpModel.payment = dataJsonObjectProxy.getStringOrNull("payment");

                // Missing money amounts become "0.00", so these three fields are never left null;
                // amounts stay strings here and are not parsed as numbers.
                if (tmpModel.total == null) {
                    tmpModel.total = "0.00";
                }
                if (tmpModel.freight == null) {
                    tmpModel.freight = "0.00";
                }
                if (tmpModel.payment == null) {
                    tmpModel.payment = "0.00";
                }

                // An empty nodes array also yields a cart with no stores, since the loop below
                // then never runs.
                JSONArrayProxy jsonArrayPoxy = dataJsonObjectProxy.getJSONArrayOrNull("nodes");

                // 没有节点时返回不含店铺的购物车
                if (jsonArrayPoxy == null) {
                    // The result is assigned before break because break skips the assignment after
                    // the try.
                    sgShoppingCartModel = tmpModel;
                    break;
                }

                // 遍历数组
                for (int i = 0; i < jsonArrayPoxy.length(); i++) {

                    JSONObjectProxy storeJSONObjectProxy = jsonArrayPoxy.getJSONObject(i);

                    // 得到store，并保存基础数据
                    SgShoppingCartStoreModel storeModel = tmpModel.addStore();

                    // The store is already appended to the cart, but a failure from here on
                    // discards the whole cart, so no half-filled store is returned.
                    storeModel.storeId = storeJSONObjectProxy.getInt("storeId");
                    storeModel.storeName = storeJSONObjectProxy.getString("storeName");
                    storeModel.storeSubtotal = storeJSONObjectProxy.getString("storeSubtotal");

                    // 逐个转换manifest
                    JSONArrayProxy manifestJSONArrayPoxy = storeJSONObjectProxy.getJSONArray("manifest");

                    // manifest is read with a plain getter, and unlike address nodes, a single
                    // unreadable store or manifest line makes the whole cart null; for example,
                    // two stores where reading the second store's price fails give null, not a
                    // one-store cart.
                    for (int j = 0; j < manifestJSONArrayPoxy.length(); j++) {

                        JSONObjectProxy manifestJSONObjectProxy = manifestJSONArrayPoxy.getJSONObject(j);

                        SgShoppingCartManifestModel manifestModel = storeModel.addManifest();

                        manifestModel.id = manifestJSONObjectProxy.getInt("id");
                        manifestModel.productId = manifestJSONObjectProxy.getInt("productId");
                        manifestModel.colorId = manifestJSONObjectProxy.getInt("colorId");
                        manifestModel.sizeId = manifestJSONObjectProxy.getInt("sizeId");
                        manifestModel.productType = manifestJSONObjectProxy.getInt("productType");
                        manifestModel.quantity = manifestJSONObjectProxy.getInt("quantity");
                        manifestModel.state = manifestJSONObjectProxy.getInt("state");
                        manifestModel.errorCode = manifestJSONObjectProxy.getInt("errorCode");
                        manifestModel.errorDsp = manifestJSONObjectProxy.getString("errorDsp");
                        manifestModel.productName = manifestJSONObjectProxy.getString("productName");
                        manifestModel.productImage = manifestJSONObjectProxy.getString("productImage");
                        manifestModel.productBrand = manifestJSONObjectProxy.getString("productBrand");
                        manifestModel.productSerial = manifestJSONObjectProxy.getString("productSerial");
                        manifestModel.colorName = manifestJSONObjectProxy.getString("colorName");
                        manifestModel.sizeName = manifestJSONObjectProxy.getString("sizeName");
                        manifestModel.price = manifestJSONObjectProxy.getString("price");
                        manifestModel.subtotal = manifestJSONObjectProxy.getString("subtotal");
                    }
                }
            } catch (Exception e) {
                // Clearing tmpModel and breaking skips the final assignment, so the method returns
                // null.
                tmpModel = null;
                break;
            }

            sgShoppingCartModel = tmpModel;
        } while (false);

        return sgShoppingCartModel;
    }

    /**
     * 转换添加到购物车结果
     *
     * @param jsonObjectProxy json
     *
     * @return 结果
     */
    public SgShoppingCartResultModel toShoppingCartResultModel(JSONObjectProxy jsonObjectProxy) {

        // The result sits under data when present; the unwrapped object goes straight to
        // SgShoppingCartResultModel.toModel.
        if (jsonObjectProxy.has("data")) {

            jsonObjectProxy = jsonObjectProxy.getJSONObjectOrNull("data");
        }

        return SgShoppingCartResultModel.toModel(jsonObjectProxy);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 将商品添加到购物车
     *
     * @param listener 回调
     */
    public void add(OnServiceListener listener) {

        // Code 1: a successful reply becomes a result model.
        this.act = 1;

        this.addParam("act", "1");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 加载购物车列表
     *
     * @param listener 回调
     */
    public void loadList(OnServiceListener listener) {

        // Code 5: full cart with stores and totals.
        this.act = 5;

        this.addParam("act", "5");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 更新购物车数量
     *
     * @param listener 回调
     */
    public void updateQuantity(OnServiceListener listener) {

        // Code 2: base conversion only.
        this.act = 2;

        this.addParam("act", "2");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 加载购物车关联商品列表
     *
     * @param listener 回调
     */
    public void loadCartItems(OnServiceListener listener) {
        // Code 8: parsed by the same cart conversion as code 5.
        this.act = 8;

        this.addParam("act", "8");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 删除购物车中所选商品
     *
     * @param listener 回调
     */
    public void removeCartItems(OnServiceListener listener) {

        // Code 4 has no case in toModel, so a successful reply falls through to the base
        // conversion.
        this.act = 4;

        this.addParam("act", "4");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }
}
