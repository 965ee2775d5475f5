// Stand-in backend acts: area Giving (see Store): the cart, placing a gift order, paying it, the pay password.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Giving implements Store.Area {
    private final Store store;

    Giving(Store store) {
        this.store = store;
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        switch (key) {
            case "JsonMallShoppingCart/1": { // pid, cid, sid, q: a new cart line
                JSONObject user = store.user(p);
                JSONObject product = store.product(Integer.parseInt(p.get("pid")));
                if (product == null) {
                    throw new Store.Refused(20, "产品不存在");
                }
                JSONObject color = find(product.getJSONArray("colors"), Integer.parseInt(p.get("cid")));
                if (color == null) {
                    throw new Store.Refused(20, "请选择颜色");
                }
                int sizeId = p.containsKey("sid") ? Integer.parseInt(p.get("sid")) : 0;
                JSONArray sizes = color.optJSONArray("sizes");
                if (sizes != null && sizes.length() > 0 && find(sizes, sizeId) == null) {
                    throw new Store.Refused(20, "请选择尺码.");
                }
                int quantity = quantity(p.get("q"));
                JSONObject line = new JSONObject().put("id", store.nextId()).put("userId", user.getInt("userId"))
                        .put("productId", product.getInt("id")).put("colorId", color.getInt("id")).put("sizeId", sizeId)
                        .put("quantity", quantity);
                store.cart.add(line);
                return Store.ok(new JSONObject().put("id", String.valueOf(line.getInt("id"))));
            }
            case "JsonMallShoppingCart/2": // id, q
                cartLine(store.user(p), p.get("id")).put("quantity", quantity(p.get("q")));
                return Store.ok(new JSONObject());
            case "JsonMallShoppingCart/3": // id
                store.cart.remove(cartLine(store.user(p), p.get("id")));
                return Store.ok(new JSONObject());
            case "JsonMallShoppingCart/5": { // page, pageSize
                JSONObject user = store.user(p);
                List<JSONObject> lines = new ArrayList<>();
                for (JSONObject line : store.cart) {
                    if (line.getInt("userId") == user.getInt("userId")) {
                        lines.add(line);
                    }
                }
                JSONArray page = Store.page(lines, p);
                if (page.length() == 0 && !p.containsKey("pf")) { // the older set's one page: an empty store list
                    return Store.ok(new JSONObject().put("nodes", page).put("page", 1).put("recordCount", 0).put("maxPage", 0));
                }
                if (page.length() == 0) { // the newer set (pf 2): an empty cart or the page after the last
                    throw new Store.Refused(8, "暂无数据");
                }
                int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : Store.PAGE_SIZE;
                List<JSONObject> shown = new ArrayList<>();
                for (int i = 0; i < page.length(); i++) {
                    shown.add(page.getJSONObject(i));
                }
                return Store.ok(cartReply(shown).put("page", p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1)
                        .put("recordCount", lines.size()).put("maxPage", (lines.size() + size - 1) / size));
            }
            case "JsonMallShoppingCart/6": // ids: the chosen lines go on to the gift order
            case "JsonMallShoppingCart/8": { // ids: the lines bought at once
                JSONObject user = store.user(p);
                List<JSONObject> lines = new ArrayList<>();
                for (String id : p.get("ids").split(",")) {
                    if (!id.trim().isEmpty()) {
                        lines.add(cartLine(user, id.trim()));
                    }
                }
                if (lines.isEmpty()) {
                    throw new Store.Refused(21, "请选择您要购买的商品.");
                }
                return Store.ok(cartReply(lines).put("page", 1).put("recordCount", lines.size()).put("maxPage", 1));
            }
            case "JsonGify/1":
                return placeOrder(store.user(p), p);
            case "JsonGify/4": { // orderNo: the pay methods
                JSONObject order = unpaidOrder(store.user(p), p.get("orderNo"));
                JSONArray nodes = new JSONArray(store.seed.getJSONArray("payMethods").toString());
                return Store.ok(new JSONObject().put("payMoney", order.getString("payMoney")).put("nodes", nodes)
                        .put("orderInfos", new JSONArray().put(new JSONObject().put("orderNo", order.getString("orderNo"))
                                .put("orderMoney", order.getString("payMoney")))));
            }
            case "JsonGify/5": { // orderNo, p (pay password), methodId
                JSONObject user = store.user(p);
                JSONObject order = unpaidOrder(user, p.get("orderNo"));
                if (user.optString("payPassword").isEmpty()) {
                    throw new Store.Refused(25, "请先设置支付密码");
                }
                if (!user.getString("payPassword").equals(p.get("p"))) {
                    throw new Store.Refused(26, "支付密码错误");
                }
                BigDecimal balance = BigDecimal.valueOf(user.getDouble("balance"));
                BigDecimal payMoney = new BigDecimal(order.getString("payMoney"));
                if (balance.compareTo(payMoney) < 0) {
                    throw new Store.Refused(27, "余额不足");
                }
                user.put("balance", balance.subtract(payMoney).doubleValue());
                paid(order);
                return Store.ok(new JSONObject());
            }
            case "JsonGify/12":
                store.user(p);
                return Store.ok(new JSONObject().put("nodes", store.seed.getJSONArray("wishes")));
            case "JsonGify/14": { // orderNo, methodId: the order string for Alipay's PayTask
                JSONObject order = unpaidOrder(store.user(p), p.get("orderNo"));
                // The sign here is only the hex of the order number's hashCode, though sign_type
                // names RSA. Alipay checks an RSA signature that the merchant's private key makes
                // over the other fields, so this order string passes only where nothing verifies
                // it.
                String info = "partner=\"2088000000000000\"&out_trade_no=\"" + order.getString("orderNo")
                        + "\"&subject=\"礼物\"&total_fee=\"" + order.getString("payMoney") + "\"&sign_type=\"RSA\"&sign=\""
                        + Long.toHexString(order.getString("orderNo").hashCode() & 0xffffffffL) + "\"";
                return Store.ok(new JSONObject().put("payToken", info));
            }
            case "JsonGify/31": { // orderNo, methodId: the fields of WeChat's PayReq
                JSONObject order = unpaidOrder(store.user(p), p.get("orderNo"));
                String prepayId = "wx" + order.getString("orderNo");
                // appId and partnerId are fixed values, and sign is only the upper-case hex
                // hashCode of prepayId. WeChat Pay expects a prepay id that it issued itself and a
                // sign computed over all the request fields with the merchant key, which this
                // reply does not give.
                return Store.ok(new JSONObject().put("appId", "YOUR_WEIXIN_APP_ID").put("partnerId", "1900000109")
                        .put("prepayId", prepayId).put("noncestr", Integer.toHexString(store.nextId() * 7919))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sPackage", "Sign=WXPay")
                        .put("sign", Integer.toHexString(prepayId.hashCode()).toUpperCase()));
            }
            case "JsonSettingPayPassword/2": // vcode (m): the code sent to the user's phone
                payCode(store.user(p), p.get("vcode"));
                return Store.ok(new JSONObject());
            case "JsonSettingPayPassword/3": { // vcode, password
                JSONObject user = store.user(p);
                payCode(user, p.get("vcode"));
                if (p.get("password") == null || p.get("password").length() < 6) {
                    throw new Store.Refused(11, "密码不能少于6位");
                }
                user.put("payPassword", p.get("password"));
                store.smsCodes.remove(user.getString("userMobile"));
                return Store.ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    /** carts "cartId_qty,…", gifts "giftBoxId_qty,…" (per recipient), recipients "phone|name,…", giverName, wishes. */
    private JSONObject placeOrder(JSONObject user, Map<String, String> p) throws JSONException {
        List<JSONObject> lines = new ArrayList<>();
        List<JSONObject> boxes = new ArrayList<>();
        JSONArray manifest = new JSONArray();
        BigDecimal single = BigDecimal.ZERO;
        BigDecimal toPay = BigDecimal.ZERO;
        for (String[] item : pairs(p.get("carts"), "_")) {
            JSONObject line = cartLine(user, item[0]);
            JSONObject gift = manifestItem(line);
            int quantity = quantity(item[1]);
            BigDecimal amount = new BigDecimal(gift.getString("price")).multiply(BigDecimal.valueOf(quantity));
            manifest.put(new JSONObject().put("productID", gift.getInt("productId"))
                    .put("productImage1", gift.getString("productImage")).put("productName", gift.getString("productName"))
                    .put("productSerial", gift.getString("productSerial")).put("colorName", gift.getString("colorName"))
                    .put("sizeName", gift.getString("sizeName")).put("price", gift.getString("price")).put("quantity", quantity));
            single = single.add(amount);
            toPay = toPay.add(amount);
            lines.add(line);
        }
        List<String[]> recipients = pairs(p.get("recipients"), "\\|");
        List<Integer> taken = new ArrayList<>();
        for (String[] item : pairs(p.get("gifts"), "_")) {
            JSONObject box = giftBoxItem(user, item[0]);
            JSONObject gift = new JSONObject(box.getJSONArray("manifest").getJSONObject(0).toString());
            int quantity = quantity(item[1]);
            if (gift.getInt("quantity") < quantity * Math.max(1, recipients.size())) {
                throw new Store.Refused(24, "礼物数量不足");
            }
            manifest.put(gift.put("quantity", quantity));
            single = single.add(new BigDecimal(gift.getString("price")).multiply(BigDecimal.valueOf(quantity)));
            boxes.add(box);
            taken.add(quantity);
        }
        if (manifest.length() == 0) {
            throw new Store.Refused(22, "请选择礼物");
        }
        if (recipients.isEmpty()) {
            throw new Store.Refused(22, "请选择收礼人");
        }
        JSONArray circulate = new JSONArray();
        for (String[] recipient : recipients) {
            if (!recipient[0].matches("1\\d{10}")) {
                throw new Store.Refused(22, "收礼人手机号不正确");
            }
            circulate.put(new JSONObject().put("recipientMobile", recipient[0]).put("recipientName", recipient[1])
                    .put("trackingNumber", "").put("state", 0).put("stateText", "待付款"));
        }
        if (p.get("giverName") == null || p.get("giverName").trim().isEmpty()) {
            throw new Store.Refused(22, "请输入送礼人姓名");
        }
        if (p.get("wishes") == null || p.get("wishes").trim().isEmpty()) {
            throw new Store.Refused(22, "请输入祝福语");
        }
        BigDecimal count = BigDecimal.valueOf(recipients.size());
        String addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject order = new JSONObject().put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + store.nextId())
                .put("userId", user.getInt("userId")).put("giverName", p.get("giverName")).put("wishes", p.get("wishes"))
                .put("orderState", 0).put("orderStateText", "待付款").put("addTime", addTime)
                .put("recipientCount", String.valueOf(recipients.size())).put("giftSingleAmount", money(single))
                .put("giftTotalAmount", money(single.multiply(count))).put("payMoney", money(toPay.multiply(count)))
                .put("manifest", manifest).put("circulate", circulate);
        store.cart.removeAll(lines);
        for (int i = 0; i < boxes.size(); i++) {
            JSONObject gift = boxes.get(i).getJSONArray("manifest").getJSONObject(0);
            gift.put("quantity", gift.getInt("quantity") - taken.get(i) * recipients.size());
            if (gift.getInt("quantity") <= 0) {
                store.giftBox.remove(boxes.get(i));
            }
        }
        store.giftOrders.add(order);
        boolean hasPay = toPay.signum() > 0;
        if (!hasPay) {
            paid(order);
        }
        return Store.ok(new JSONObject().put("orderNo", order.getString("orderNo")).put("hasPay", hasPay ? 1 : 0)
                .put("payMoney", order.getString("payMoney")));
    }

    /** A paid order: each recipient gets a received gift with its own tracking number. */
    private void paid(JSONObject order) throws JSONException {
        order.put("orderState", 1).put("orderStateText", "已付款");
        JSONArray circulate = order.getJSONArray("circulate");
        for (int i = 0; i < circulate.length(); i++) {
            circulate.getJSONObject(i).put("trackingNumber", "T" + order.getString("orderNo") + (i + 1))
                    .put("state", 1).put("stateText", "待接收");
        }
    }

    private JSONObject unpaidOrder(JSONObject user, String orderNo) throws JSONException {
        for (JSONObject order : store.giftOrders) {
            if (order.getString("orderNo").equals(orderNo) && order.getInt("userId") == user.getInt("userId")) {
                if (order.getInt("orderState") != 0) {
                    throw new Store.Refused(23, "订单已支付");
                }
                return order;
            }
        }
        throw new Store.Refused(23, "订单不存在");
    }

    private JSONObject cartLine(JSONObject user, String id) {
        return Store.owned(store.cart, "id", user, id, new Store.Refused(21, "购物车中没有该商品"));
    }

    private JSONObject giftBoxItem(JSONObject user, String id) {
        return Store.owned(store.giftBox, "id", user, id, new Store.Refused(24, "礼物不存在"));
    }

    /** The cart reply both screen sets read: one store holding the lines. */
    private JSONObject cartReply(List<JSONObject> lines) throws JSONException {
        JSONArray manifest = new JSONArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject line : lines) {
            JSONObject item = manifestItem(line);
            total = total.add(new BigDecimal(item.getString("subtotal")));
            manifest.put(item);
        }
        JSONObject node = new JSONObject().put("storeId", 1).put("storeName", "默认商铺").put("storeSubtotal", money(total))
                .put("manifest", manifest);
        return new JSONObject().put("total", money(total)).put("freight", "0").put("payment", money(total))
                .put("nodes", new JSONArray().put(node));
    }

    private JSONObject manifestItem(JSONObject line) throws JSONException {
        JSONObject product = store.product(line.getInt("productId"));
        JSONObject color = find(product.getJSONArray("colors"), line.getInt("colorId"));
        JSONObject size = find(color.optJSONArray("sizes"), line.getInt("sizeId"));
        int quantity = line.getInt("quantity");
        return new JSONObject().put("id", line.getInt("id")).put("state", 0).put("productId", product.getInt("id"))
                .put("colorId", color.getInt("id")).put("sizeId", line.getInt("sizeId")).put("productType", 0)
                .put("quantity", quantity).put("errorCode", 0).put("errorDsp", "").put("isChoose", 0)
                .put("productName", product.getString("title")).put("productBrand", "")
                .put("productImage", product.getJSONArray("images").getString(0)).put("productSerial", product.getString("serial"))
                .put("colorName", color.getString("name")).put("sizeName", size == null ? "" : size.getString("name"))
                .put("price", product.getString("price"))
                .put("subtotal", money(new BigDecimal(product.getString("price")).multiply(BigDecimal.valueOf(quantity))));
    }

    private void payCode(JSONObject user, String code) throws JSONException {
        if (code == null || !code.equals(store.smsCodes.get(user.getString("userMobile")))) {
            throw new Store.Refused(5, "验证码错误");
        }
    }

    private static JSONObject find(JSONArray all, int id) throws JSONException {
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static int quantity(String q) {
        int quantity = Integer.parseInt(q);
        if (quantity < 1) {
            throw new Store.Refused(20, "数量不能小于1");
        }
        return quantity;
    }

    /** "a_b,c_d" split into {a, b}, {c, d}; empty or missing text gives none. */
    private static List<String[]> pairs(String text, String separator) {
        List<String[]> pairs = new ArrayList<>();
        for (String item : text == null ? new String[0] : text.split(",")) {
            if (!item.trim().isEmpty()) {
                String[] pair = item.trim().split(separator, 2);
                pairs.add(pair.length == 2 ? pair : new String[]{pair[0], ""});
            }
        }
        return pairs;
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
