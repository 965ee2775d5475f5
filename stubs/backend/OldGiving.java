// Stand-in backend acts: area OldGiving (see Store): the acts only the older screens call: WeChat's pay fields (JsonGify 13),
// each recipient's state (16), the pay state check (19), promoted products (JsonUserPersonal 31) and their QR codes (26).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OldGiving implements Store.Area {
    private final Store store;
    /** Channel QR codes made, by "userId_productId": {id, path, url}. */
    private final Map<String, JSONObject> channels = new HashMap<>();

    OldGiving(Store store) {
        this.store = store;
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        switch (key) {
            case "JsonGify/13": { // orderNo, methodId: the fields of WeChat's PayReq
                JSONObject order = order(store.user(p), p.get("orderNo"));
                if (order.getInt("orderState") != 0) {
                    throw new Store.Refused(23, "订单已支付");
                }
                String prepayId = "wx" + order.getString("orderNo");
                // The prepayId here is just "wx" plus the order number, and the sign is the
                // upper-cased hex of Java's String hashCode of prepayId plus methodId. WeChat Pay,
                // by contrast, issues the prepay id from its unified-order call and expects a sign
                // computed over the request fields with the merchant key.
                return Store.ok(new JSONObject().put("appId", "YOUR_WEIXIN_APP_ID").put("partnerId", "1900000109")
                        .put("prepayId", prepayId).put("sPackage", "Sign=WXPay").put("noncestr", Integer.toHexString(store.nextId() * 7919))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("sign", Integer.toHexString((prepayId + p.get("methodId")).hashCode()).toUpperCase()));
            }
            case "JsonGify/16": { // orderNo: each recipient's state
                JSONArray circulate = order(store.user(p), p.get("orderNo")).getJSONArray("circulate");
                JSONArray nodes = new JSONArray();
                for (int i = 0; i < circulate.length(); i++) {
                    JSONObject c = circulate.getJSONObject(i);
                    nodes.put(new JSONObject().put("trackingNumber", c.optString("trackingNumber")).put("state", c.optInt("state"))
                            .put("stateText", c.optString("stateText")).put("recipientName", c.optString("recipientName"))
                            .put("recipientMobile", c.optString("recipientMobile")));
                }
                return Store.ok(new JSONObject().put("circulate", nodes));
            }
            case "JsonGify/19": // orderNo: has the payment arrived?
                if (order(store.user(p), p.get("orderNo")).getInt("orderState") == 0) {
                    throw new Store.Refused(28, "订单未支付");
                }
                return Store.ok(new JSONObject());
            case "JsonUserPersonal/31": { // page: the products the user promotes, with the profit earned
                JSONObject user = store.user(p);
                JSONArray promoted = store.seed.getJSONArray("promotedProducts");
                List<JSONObject> nodes = new ArrayList<>();
                for (int i = 0; i < promoted.length(); i++) {
                    JSONObject item = promoted.getJSONObject(i);
                    if (item.getInt("userId") == user.getInt("userId")) {
                        nodes.add(new JSONObject().put("productId", item.getInt("productId"))
                                .put("productName", store.product(item.getInt("productId")).getString("title"))
                                .put("profit", item.getString("profit")).put("addTime", item.getString("addTime")));
                    }
                }
                return Store.ok(new JSONObject().put("nodes", Store.page(nodes, p)).put("recordCount", nodes.size()));
            }
            case "JsonUserPersonal/26": { // productId: the user's channel QR code for the product
                JSONObject user = store.user(p);
                JSONObject product = store.product(Integer.parseInt(p.get("productId")));
                if (product == null) {
                    throw new Store.Refused(20, "产品不存在");
                }
                String channelKey = user.getInt("userId") + "_" + product.getInt("id");
                if (!channels.containsKey(channelKey)) {
                    int id = store.nextId();
                    channels.put(channelKey, new JSONObject().put("id", id).put("path", "/upload/qrcode/" + id + ".png")
                            .put("url", "http://www.shop-app.example/SgApp/client/User/details.php?id=" + product.getInt("id")
                                    + "&channel=" + id));
                }
                JSONObject channel = channels.get(channelKey);
                return Store.ok(new JSONObject(channel.toString()).put("title", product.getString("title"))
                        .put("describe", "扫码购买" + product.getString("title")));
            }
            default:
                return null;
        }
    }

    /** The user's own gift order named by orderNo, else refused. */
    private JSONObject order(JSONObject user, String orderNo) {
        return Store.owned(store.giftOrders, "orderNo", user, orderNo, new Store.Refused(2, "订单不存在"));
    }
}
