// Stand-in backend acts: area Holdings (see Store): gift orders as sent and received, the gift box,
// claims for delivery, delivery addresses, balance, payout accounts and withdrawals.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Holdings implements Store.Area {
    private final Store store;

    /** Loads the seed's gift boxes, addresses, payout accounts, gift orders and claims, where jobs start from them (seed lines name
     *  a product, colour, size and quantity; a gift box entry holds one line). */
    Holdings(Store store) {
        this.store = store;
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void seed() throws JSONException {
        JSONArray box = store.seed.optJSONArray("giftBox");
        for (int i = 0; box != null && i < box.length(); i++) {
            JSONObject g = box.getJSONObject(i);
            store.giftBox.add(new JSONObject().put("id", g.getInt("id")).put("userId", g.getInt("userId"))
                    .put("addTime", g.getString("addTime")).put("type", 0).put("typeText", g.getString("typeText"))
                    .put("manifest", new JSONArray().put(line(g))));
        }
        JSONArray addresses = store.seed.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            store.addresses.add(new JSONObject(addresses.getJSONObject(i).toString()));
        }
        JSONArray accounts = store.seed.optJSONArray("payoutAccounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            store.payoutAccounts.add(new JSONObject(accounts.getJSONObject(i).toString()));
        }
        JSONArray orders = store.seed.optJSONArray("giftOrders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject o = new JSONObject(orders.getJSONObject(i).toString());
            JSONArray manifest = new JSONArray();
            double single = 0;
            for (int j = 0; j < o.getJSONArray("lines").length(); j++) {
                JSONObject line = line(o.getJSONArray("lines").getJSONObject(j));
                single += Double.parseDouble(line.getString("price")) * line.getInt("quantity");
                manifest.put(line);
            }
            JSONArray circulate = o.getJSONArray("recipients");
            boolean paid = o.getInt("orderState") == 1;
            for (int j = 0; j < circulate.length(); j++) {
                circulate.getJSONObject(j).put("trackingNumber", paid ? "T" + o.getString("orderNo") + (j + 1) : "")
                        .put("state", paid ? 1 : 0).put("stateText", paid ? "待接收" : "待付款");
            }
            o.remove("lines");
            o.remove("recipients");
            store.giftOrders.add(o.put("orderStateText", paid ? "已付款" : "待付款").put("manifest", manifest).put("circulate", circulate)
                    .put("recipientCount", String.valueOf(circulate.length())).put("giftSingleAmount", money(single))
                    .put("giftTotalAmount", money(single * circulate.length())).put("payMoney", money(single * circulate.length())));
        }
        JSONArray claims = store.seed.optJSONArray("claims");
        for (int i = 0; claims != null && i < claims.length(); i++) {
            JSONObject c = new JSONObject(claims.getJSONObject(i).toString());
            store.claims.add(c.put("manifest", new JSONArray().put(line(c))));
        }
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        switch (key) {
            case "JsonGify/2": {
                JSONObject user = store.user(p);
                List<JSONObject> nodes = new ArrayList<>();
                for (JSONObject order : store.giftOrders) {
                    if (order.getInt("userId") == user.getInt("userId") && !order.optBoolean("giverDeleted")) {
                        nodes.add(given(order, false));
                    }
                }
                return list(nodes, p, 8, "暂无送出的礼物");
            }
            case "JsonGify/3":
                return Store.ok(given(ownOrder(p), true));
            case "JsonGify/22": { // an unpaid order goes; a paid one stays for its recipients
                JSONObject order = ownOrder(p);
                if (order.getInt("orderState") == 0) {
                    store.giftOrders.remove(order);
                }
                order.put("giverDeleted", true);
                return Store.ok(new JSONObject());
            }
            case "JsonGify/6": {
                JSONObject user = store.user(p);
                List<JSONObject> nodes = new ArrayList<>();
                for (JSONObject order : store.giftOrders) {
                    JSONArray circulate = order.getJSONArray("circulate");
                    for (int i = 0; order.getInt("orderState") == 1 && i < circulate.length(); i++) {
                        JSONObject c = circulate.getJSONObject(i);
                        if (c.getString("recipientMobile").equals(user.getString("userMobile")) && !c.optBoolean("recipientDeleted")) {
                            nodes.add(received(order, c));
                        }
                    }
                }
                return list(nodes, p, 8, "暂无收到的礼物");
            }
            case "JsonGify/7": {
                JSONObject c = receivedGift(p);
                return Store.ok(received(c.getJSONObject("order"), c.getJSONObject("gift")));
            }
            case "JsonGify/8": {
                JSONObject c = receivedGift(p);
                JSONObject gift = c.getJSONObject("gift");
                if (gift.getInt("state") == 2) {
                    throw new Store.Refused(6, "礼物已接收");
                }
                gift.put("state", 2).put("stateText", "已接收");
                JSONArray manifest = c.getJSONObject("order").getJSONArray("manifest");
                for (int i = 0; i < manifest.length(); i++) {
                    store.giftBox.add(new JSONObject().put("id", store.nextId()).put("userId", store.user(p).getInt("userId"))
                            .put("addTime", now()).put("type", 0).put("typeText", c.getJSONObject("order").getString("giverName") + "赠送")
                            .put("manifest", new JSONArray().put(new JSONObject(manifest.getJSONObject(i).toString()))));
                }
                return Store.ok(new JSONObject());
            }
            case "JsonGify/21": {
                JSONObject gift = receivedGift(p).getJSONObject("gift");
                if (gift.getInt("state") != 2) {
                    throw new Store.Refused(6, "请先接收礼物");
                }
                gift.put("recipientDeleted", true);
                return Store.ok(new JSONObject());
            }
            case "JsonGify/9": {
                JSONObject user = store.user(p);
                List<JSONObject> nodes = new ArrayList<>();
                for (JSONObject gift : store.giftBox) {
                    if (gift.getInt("userId") == user.getInt("userId")) {
                        nodes.add(new JSONObject(gift.toString()).put("isChoose", 0));
                    }
                }
                return list(nodes, p, 8, "礼物盒是空的");
            }
            case "JsonGify/10": {
                JSONObject user = store.user(p);
                JSONObject gift = boxEntry(user, Integer.parseInt(p.get("id")));
                JSONObject line = gift.getJSONArray("manifest").getJSONObject(0);
                user.put("balance", user.getDouble("balance") + Double.parseDouble(line.getString("price")) * line.getInt("quantity"));
                store.giftBox.remove(gift);
                return Store.ok(new JSONObject());
            }
            case "JsonGify/15": {
                JSONObject user = store.user(p);
                JSONObject address = ownAddress(user, p.get("consigneeId"));
                if (p.get("gifts").isEmpty()) {
                    throw new Store.Refused(5, "请选择礼物");
                }
                JSONArray manifest = new JSONArray();
                String[] gifts = p.get("gifts").split(",");
                for (String g : gifts) {
                    JSONObject line = boxEntry(user, Integer.parseInt(g.split("_")[0])).getJSONArray("manifest").getJSONObject(0);
                    int quantity = Integer.parseInt(g.split("_")[1]);
                    if (quantity < 1 || quantity > line.getInt("quantity")) {
                        throw new Store.Refused(5, "礼物数量不足");
                    }
                    manifest.put(new JSONObject(line.toString()).put("quantity", quantity));
                }
                for (String g : gifts) {
                    JSONObject gift = boxEntry(user, Integer.parseInt(g.split("_")[0]));
                    JSONObject line = gift.getJSONArray("manifest").getJSONObject(0);
                    line.put("quantity", line.getInt("quantity") - Integer.parseInt(g.split("_")[1]));
                    if (line.getInt("quantity") == 0) {
                        store.giftBox.remove(gift);
                    }
                }
                JSONObject claim = new JSONObject().put("orderNo", "LQ" + store.nextId()).put("userId", user.getInt("userId"))
                        .put("addTime", now()).put("state", 0).put("stateText", "待发货").put("logisticsCompany", "").put("logisticsNumber", "")
                        .put("manifest", manifest);
                for (String field : new String[]{"consignee", "phone", "postCode", "address"}) {
                    claim.put(field, address.getString(field));
                }
                store.claims.add(0, claim.put("locationId", address.getInt("locationId")));
                return Store.ok(new JSONObject().put("orderNo", claim.getString("orderNo")));
            }
            case "JsonGify/17": {
                JSONObject user = store.user(p);
                List<JSONObject> nodes = new ArrayList<>();
                for (JSONObject claim : store.claims) {
                    if (claim.getInt("userId") == user.getInt("userId")) {
                        nodes.add(claim);
                    }
                }
                return list(nodes, p, 8, "暂无领取记录");
            }
            case "JsonGify/18": {
                JSONObject claim = ownClaim(p);
                return Store.ok(region(new JSONObject(claim.toString()), claim.getInt("locationId")));
            }
            case "JsonGify/23": {
                JSONObject claim = ownClaim(p);
                if (claim.getInt("state") != 2) {
                    throw new Store.Refused(6, "该订单不能删除");
                }
                store.claims.remove(claim);
                return Store.ok(new JSONObject());
            }
            case "JsonMallConsignee/1":
            case "JsonMallConsignee/2": {
                JSONObject user = store.user(p);
                JSONObject address = key.endsWith("/1") ? new JSONObject() : ownAddress(user, p.get("id"));
                for (String field : new String[]{"consignee", "phone", "address"}) {
                    if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                        throw new Store.Refused(5, "请填写完整的收货信息");
                    }
                    address.put(field, p.get(field));
                }
                int locationId = Integer.parseInt(p.get("locationId"));
                region(new JSONObject(), locationId);
                address.put("locationId", locationId).put("postCode", p.containsKey("postCode") ? p.get("postCode") : "")
                        .put("linkman", p.containsKey("linkman") ? p.get("linkman") : "");
                if (key.endsWith("/1")) {
                    address.put("id", store.nextId()).put("userId", user.getInt("userId")).put("state", 0);
                    store.addresses.add(address);
                }
                if ("1".equals(p.get("isdefault")) || addresses(user).size() == 1) {
                    makeDefault(user, address);
                }
                return Store.ok(new JSONObject().put("id", address.getInt("id")));
            }
            case "JsonMallConsignee/3": {
                JSONObject user = store.user(p);
                JSONObject address = ownAddress(user, p.get("id"));
                store.addresses.remove(address);
                if (address.getInt("state") == 1 && !addresses(user).isEmpty()) {
                    makeDefault(user, addresses(user).get(0));
                }
                return Store.ok(new JSONObject());
            }
            case "JsonMallConsignee/4": {
                JSONObject user = store.user(p);
                makeDefault(user, ownAddress(user, p.get("id")));
                return Store.ok(new JSONObject());
            }
            case "JsonMallConsignee/5":
            case "JsonMallConsignee/6":
            case "JsonMallConsignee/7": {
                JSONObject user = store.user(p);
                JSONArray nodes = new JSONArray();
                for (JSONObject address : addresses(user)) {
                    if (key.endsWith("/5") || (key.endsWith("/6") && address.getInt("state") == 1)
                            || (key.endsWith("/7") && String.valueOf(address.getInt("id")).equals(p.get("id")))) {
                        nodes.put(region(new JSONObject(address.toString()), address.getInt("locationId")));
                    }
                }
                return Store.ok(new JSONObject().put("nodes", nodes));
            }
            case "JsonUserPersonal/11": {
                JSONObject user = store.user(p);
                int type = Integer.parseInt(p.get("methodType"));
                if (type < 1 || type > 3) { // 1 bank card, 2 Alipay, 3 WeChat (the older screens offer it)
                    throw new Store.Refused(5, "收款方式不正确");
                }
                if (p.get("payee").isEmpty() || p.get("account").isEmpty() || (type == 1 && p.get("bank").isEmpty())) {
                    throw new Store.Refused(5, "请填写完整的账户信息");
                }
                store.payoutAccounts.add(new JSONObject().put("methodId", store.nextId()).put("userId", user.getInt("userId"))
                        .put("methodType", type).put("payee", p.get("payee")).put("account", p.get("account"))
                        .put("bank", type == 1 ? p.get("bank") : ""));
                return Store.ok(new JSONObject());
            }
            case "JsonUserPersonal/13":
            case "JsonUserPersonal/15": {
                JSONObject user = store.user(p);
                JSONArray nodes = new JSONArray();
                for (JSONObject account : store.payoutAccounts) {
                    if (account.getInt("userId") == user.getInt("userId")) {
                        nodes.put(new JSONObject(account.toString()).put("isChoose", 0));
                    }
                }
                return Store.ok(new JSONObject().put("nodes", nodes));
            }
            case "JsonUserPersonal/14":
                return Store.ok(new JSONObject().put("balance", money(store.user(p).getDouble("balance"))));
            case "JsonUserPersonal/16":
                store.payoutAccounts.remove(payoutAccount(store.user(p), p.get("id")));
                return Store.ok(new JSONObject());
            case "JsonUserPersonal/17": {
                JSONObject user = store.user(p);
                JSONObject account = payoutAccount(user, p.get("mid"));
                if (user.optString("payPassword").isEmpty()) {
                    throw new Store.Refused(7, "请先设置支付密码");
                }
                if (!user.getString("payPassword").equals(p.get("p"))) {
                    throw new Store.Refused(3, "支付密码错误");
                }
                double amount;
                try {
                    amount = Double.parseDouble(p.get("m"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (!(amount > 0)) {
                    throw new Store.Refused(5, "提现金额不正确");
                }
                if (amount > user.getDouble("balance") + 1e-9) {
                    throw new Store.Refused(4, "余额不足");
                }
                user.put("balance", user.getDouble("balance") - amount);
                store.withdrawals.add(0, new JSONObject().put("id", store.nextId()).put("userId", user.getInt("userId"))
                        .put("account", account.getString("account")).put("payee", account.getString("payee"))
                        .put("methodName", account.getInt("methodType") == 1 ? account.getString("bank") : account.getInt("methodType") == 2 ? "支付宝" : "微信")
                        .put("balance", money(amount)).put("addTime", now()).put("state", 0).put("stateText", "审核中"));
                return Store.ok(new JSONObject());
            }
            case "JsonUserPersonal/18": {
                JSONObject user = store.user(p);
                List<JSONObject> nodes = new ArrayList<>();
                for (JSONObject withdrawal : store.withdrawals) {
                    if (withdrawal.getInt("userId") == user.getInt("userId")) {
                        nodes.add(withdrawal);
                    }
                }
                return list(nodes, p, -6, "暂无提现记录");
            }
            default:
                return null;
        }
    }

    /** One page of a list with its paging fields; an empty page is refused with the screens' "empty" code. */
    private static JSONObject list(List<JSONObject> all, Map<String, String> p, int emptyCode, String emptyDsp) throws JSONException {
        JSONArray nodes = Store.page(all, p);
        if (nodes.length() == 0) {
            throw new Store.Refused(emptyCode, emptyDsp);
        }
        int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : Store.PAGE_SIZE;
        return Store.ok(new JSONObject().put("nodes", nodes).put("page", p.containsKey("page") ? p.get("page") : "1")
                .put("recordCount", all.size()).put("iCount", all.size()).put("maxPage", (all.size() + size - 1) / size));
    }

    /** A gift order as its giver sees it: amounts from the manifest, and (in detail) the recipients. */
    private JSONObject given(JSONObject order, boolean detail) throws JSONException {
        JSONArray manifest = order.getJSONArray("manifest");
        double single = 0;
        for (int i = 0; i < manifest.length(); i++) {
            single += Double.parseDouble(manifest.getJSONObject(i).getString("price")) * manifest.getJSONObject(i).getInt("quantity");
        }
        JSONArray circulate = order.getJSONArray("circulate");
        int state = order.getInt("orderState");
        JSONObject node = new JSONObject().put("orderNo", order.getString("orderNo")).put("addTime", order.getString("addTime"))
                .put("orderState", state).put("orderStateText", state == 0 ? "待付款" : "已付款")
                .put("recipientCount", String.valueOf(circulate.length())).put("giftSingleAmount", money(single))
                .put("giftTotalAmount", money(single * circulate.length())).put("manifest", manifest);
        if (detail) {
            node.put("giverName", order.getString("giverName")).put("wishes", order.getString("wishes")).put("circulate", circulate);
        }
        return node;
    }

    /** A received gift as its recipient sees it; state 1 waits to be accepted, 2 is accepted. */
    private static JSONObject received(JSONObject order, JSONObject gift) throws JSONException {
        return new JSONObject().put("trackingNumber", gift.getString("trackingNumber")).put("addTime", order.getString("addTime"))
                .put("state", gift.getInt("state")).put("stateText", gift.getString("stateText")).put("giverName", order.getString("giverName"))
                .put("wishes", order.getString("wishes")).put("manifest", order.getJSONArray("manifest"));
    }

    /** The user's own gift order named by orderNo, else refused. */
    private JSONObject ownOrder(Map<String, String> p) throws JSONException {
        JSONObject user = store.user(p);
        for (JSONObject order : store.giftOrders) {
            if (order.getString("orderNo").equals(p.get("orderNo")) && order.getInt("userId") == user.getInt("userId")
                    && !order.optBoolean("giverDeleted")) {
                return order;
            }
        }
        throw new Store.Refused(2, "订单不存在");
    }

    /** {order, gift}: the paid order's gift for this user named by tn, else refused. */
    private JSONObject receivedGift(Map<String, String> p) throws JSONException {
        JSONObject user = store.user(p);
        for (JSONObject order : store.giftOrders) {
            JSONArray circulate = order.getJSONArray("circulate");
            for (int i = 0; order.getInt("orderState") == 1 && i < circulate.length(); i++) {
                JSONObject c = circulate.getJSONObject(i);
                if (c.optString("trackingNumber").equals(p.get("tn")) && c.getString("recipientMobile").equals(user.getString("userMobile"))
                        && !c.optBoolean("recipientDeleted")) {
                    return new JSONObject().put("order", order).put("gift", c);
                }
            }
        }
        throw new Store.Refused(2, "礼物不存在");
    }

    private JSONObject boxEntry(JSONObject user, int id) {
        return Store.owned(store.giftBox, "id", user, String.valueOf(id), new Store.Refused(2, "礼物不存在"));
    }

    private JSONObject ownClaim(Map<String, String> p) {
        return Store.owned(store.claims, "orderNo", store.user(p), p.get("orderNo"), new Store.Refused(2, "订单不存在"));
    }

    private List<JSONObject> addresses(JSONObject user) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject address : store.addresses) {
            if (address.getInt("userId") == user.getInt("userId")) {
                result.add(address);
            }
        }
        return result;
    }

    private JSONObject ownAddress(JSONObject user, String id) {
        return Store.owned(store.addresses, "id", user, id, new Store.Refused(2, "收货地址不存在"));
    }

    private void makeDefault(JSONObject user, JSONObject chosen) throws JSONException {
        for (JSONObject address : addresses(user)) {
            address.put("state", address == chosen ? 1 : 0);
        }
    }

    private JSONObject payoutAccount(JSONObject user, String id) {
        return Store.owned(store.payoutAccounts, "methodId", user, id, new Store.Refused(2, "提现账户不存在"));
    }

    /** Adds the district's ids and names, and its city's and province's, from the seed's regions; an unknown district is refused. */
    private JSONObject region(JSONObject target, int districtId) throws JSONException {
        JSONArray all = store.seed.getJSONArray("regions");
        String[] levels = {"district", "city", "province"};
        int id = districtId;
        for (String level : levels) {
            JSONObject found = null;
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) {
                    found = all.getJSONObject(i);
                }
            }
            if (found == null) {
                throw new Store.Refused(5, "请选择区域");
            }
            target.put(level + "Id", id).put(level + "Name", found.getString("name"));
            id = found.getInt("parentId");
        }
        return target.put("townId", 0).put("townName", "");
    }

    /** A manifest line {productID, productImage1, productName, productSerial, colorName, sizeName, price, quantity} from a seed line. */
    private JSONObject line(JSONObject seedLine) throws JSONException {
        JSONObject product = store.product(seedLine.getInt("productId"));
        JSONObject color = null;
        JSONObject size = null;
        JSONArray colors = product.getJSONArray("colors");
        for (int i = 0; i < colors.length(); i++) {
            if (colors.getJSONObject(i).getInt("id") == seedLine.getInt("colorId")) {
                color = colors.getJSONObject(i);
            }
        }
        JSONArray sizes = color.getJSONArray("sizes");
        for (int i = 0; i < sizes.length(); i++) {
            if (sizes.getJSONObject(i).getInt("id") == seedLine.getInt("sizeId")) {
                size = sizes.getJSONObject(i);
            }
        }
        return new JSONObject().put("productID", product.getInt("id")).put("productImage1", product.getJSONArray("images").getString(0))
                .put("productName", product.getString("title")).put("productSerial", product.getString("serial"))
                .put("colorName", color.getString("name")).put("sizeName", size.getString("name"))
                .put("price", product.getString("price")).put("quantity", seedLine.getInt("quantity"));
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
