// Stand-in backend acts: area Extras (see Store): normal (non-gift) orders and their checkout, credits,
// promotions, articles and repair requests.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Extras implements Store.Area {
    /** The one store that sells everything (the cart's store). */
    private static final int STORE_ID = 1;
    private static final String STORE_NAME = "默认商铺";
    /** Order states 0 unpaid, 1 paid (to ship), 2 shipped, 3 received, 4 cancelled, 5 refund asked, 6 returned goods sent. */
    private static final String[] STATE_TEXTS = {"待付款", "待发货", "已发货", "已完成", "已取消", "退款中", "退货中"};
    /** The detail screen's buttons per state: text and btnType (7 pay, 6 cancel, 5 refund, 4 receipt, 3 return shipment, 1 delete). */
    private static final Object[][] BUTTONS = {{"取消订单", 6, "付款", 7}, {"申请退款", 5}, {"申请退款", 5, "确认收货", 4},
            {"删除订单", 1}, {"删除订单", 1}, {"填写退货物流", 3}, {}};

    private final Store store;
    /** Normal orders, newest first {orderNo, userId, state, addTime, payId, payName, payMethod 1 online/2 on delivery,
     *  logisticsId, logisticsName, logisticsMethod, logisticsInfo, goodsMoney, freightMoney, payMoney (texts), credits I,
     *  consignee, phone, address, postCode, locationId, receiptTime, reason, company, bill, manifest[] (the order manifest's fields)}. */
    final List<JSONObject> orders = new ArrayList<>();
    /** Each user's credits by userId; a received order adds its credits (one a yuan of goods). */
    final Map<Integer, Integer> credits = new HashMap<>();
    /** Repair requests, newest first {id, userId, image1..6, contacts, phone, address, repairDescribe, addTime, state 1 to assign}. */
    final List<JSONObject> repairs = new ArrayList<>();

    /** Loads the seed's orders (lines of product, colour, size, quantity; an address id) and credits. */
    Extras(Store store) {
        this.store = store;
        try {
            JSONArray seeded = store.seed.optJSONArray("orders");
            for (int i = 0; seeded != null && i < seeded.length(); i++) {
                JSONObject o = seeded.getJSONObject(i);
                orders.add(order(o.getInt("userId"), o.getString("orderNo"), o.getJSONArray("lines"),
                        find(store.seed.getJSONArray("addresses"), o.getInt("addressId")), support("payment", "payId", o.getString("payId")),
                        support("logistics", "logisticsId", o.getString("logisticsId")))
                        .put("state", o.getInt("state")).put("addTime", o.getString("addTime"))
                        .put("logisticsInfo", o.optString("logisticsInfo")));
            }
            JSONObject seededCredits = store.seed.optJSONObject("credits");
            for (int i = 0; seededCredits != null && i < seededCredits.names().length(); i++) {
                String userId = seededCredits.names().getString(i);
                credits.put(Integer.parseInt(userId), seededCredits.getInt(userId));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        switch (key) {
            case "JsonOrderList/1": { // iState (0 all), page, pageSize
                JSONObject user = store.user(p);
                int iState = p.containsKey("iState") && !p.get("iState").isEmpty() ? Integer.parseInt(p.get("iState")) : 0;
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject order : orders) {
                    if (order.getInt("userId") == user.getInt("userId") && (iState == 0 || order.getInt("state") == iState)) {
                        found.add(new JSONObject().put("orderNo", order.getString("orderNo")).put("orderState", order.getInt("state"))
                                .put("orderStateText", STATE_TEXTS[order.getInt("state")]).put("storeId", STORE_ID)
                                .put("storeName", STORE_NAME).put("addTime", order.getString("addTime"))
                                .put("freightType", String.valueOf(order.getInt("logisticsMethod")))
                                .put("payType", String.valueOf(order.getInt("payMethod"))).put("payMoney", order.getString("payMoney"))
                                .put("manifest", order.getJSONArray("manifest")));
                    }
                }
                return Store.ok(new JSONObject().put("nodes", Store.page(found, p)).put("recordCount", found.size()));
            }
            case "JsonOrderUserHandle/12": { // ids: store ids → each store's ways to pay and to deliver, the first chosen
                store.user(p);
                JSONArray nodes = new JSONArray();
                for (String sid : p.get("ids").split(",")) {
                    if (Integer.parseInt(sid.trim()) != STORE_ID) {
                        throw new Store.Refused(30, "商铺不存在");
                    }
                    nodes.put(new JSONObject().put("sid", STORE_ID).put("payment", choices("payment", "payState"))
                            .put("logistics", choices("logistics", "logisticsState")));
                }
                return Store.ok(new JSONObject().put("nodes", nodes));
            }
            case "JsonOrderUserHandle/10": { // ids (cart lines), consigneeId, payment<storeId>, logistics<storeId>
                JSONObject user = store.user(p);
                JSONArray lines = new JSONArray();
                List<JSONObject> taken = new ArrayList<>();
                for (String id : (p.get("ids") == null ? "" : p.get("ids")).split(",")) {
                    for (JSONObject line : store.cart) {
                        if (String.valueOf(line.getInt("id")).equals(id.trim()) && line.getInt("userId") == user.getInt("userId")) {
                            lines.put(line);
                            taken.add(line);
                        }
                    }
                }
                if (taken.isEmpty()) {
                    throw new Store.Refused(21, "请选择您要购买的商品.");
                }
                JSONObject address = address(user.getInt("userId"), p.get("consigneeId"));
                if (address == null) {
                    throw new Store.Refused(31, "请选择收货地址");
                }
                JSONObject pay = support("payment", "payId", p.get("payment" + STORE_ID));
                if (pay == null) {
                    throw new Store.Refused(32, "请选择支付方式");
                }
                JSONObject logistics = support("logistics", "logisticsId", p.get("logistics" + STORE_ID));
                if (logistics == null) {
                    throw new Store.Refused(33, "请选择配送方式");
                }
                JSONObject order = order(user.getInt("userId"), new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())
                        + store.nextId(), lines, address, pay, logistics);
                order.put("state", pay.getInt("payMethod") == 1 ? 0 : 1).put("addTime", now());
                orders.add(0, order);
                store.cart.removeAll(taken);
                JSONObject data = new JSONObject().put("nodes", new JSONArray().put(order.getString("orderNo")));
                if (order.getInt("state") == 0) {
                    data.put("payInfo", new JSONObject().put("payOrderNO", order.getString("orderNo")).put("payMoney", order.getString("payMoney")));
                }
                return Store.ok(data);
            }
            case "JsonOrderUserHandle/11": { // orderNo → the order, with its state text and buttons at the top level
                JSONObject user = store.user(p);
                JSONObject order = order(user, p.get("orderNo"));
                JSONArray buttons = new JSONArray();
                Object[] shown = BUTTONS[order.getInt("state")];
                for (int i = 0; i < shown.length; i += 2) {
                    buttons.put(new JSONObject().put("btnText", shown[i]).put("btnType", shown[i + 1]));
                }
                JSONObject region = region(order.getInt("locationId"));
                JSONObject data = new JSONObject().put("orderNo", order.getString("orderNo")).put("userName", user.getString("userName"))
                        .put("userMobile", user.getString("userMobile")).put("state", order.getInt("state")).put("storeId", STORE_ID)
                        .put("storeName", STORE_NAME).put("addTime", order.getString("addTime"))
                        .put("goodsMoney", order.getString("goodsMoney")).put("totalMoney", order.getString("payMoney"))
                        .put("saleMoney", "0.00").put("storeSaleMoney", "0.00").put("couponMoney", "0.00")
                        .put("credits", String.valueOf(order.getInt("credits"))).put("freightMoney", order.getString("freightMoney"))
                        .put("freightType", order.getInt("logisticsMethod")).put("freightName", order.getString("logisticsName"))
                        .put("payMoney", order.getString("payMoney")).put("payType", order.getInt("payMethod"))
                        .put("payMethodName", order.getString("payName")).put("payTime", order.getInt("state") == 0 ? "" : order.getString("addTime"))
                        .put("provinceId", region.getInt("provinceId")).put("cityId", region.getInt("cityId"))
                        .put("districtId", region.getInt("districtId")).put("townId", 0).put("consignee", order.getString("consignee"))
                        .put("address", order.getString("address")).put("postCode", order.getString("postCode"))
                        .put("phone", order.getString("phone")).put("receiptTime", order.getString("receiptTime"))
                        .put("logisticsInfo", order.getString("logisticsInfo")).put("manifest", order.getJSONArray("manifest"));
                return Store.ok(data).put("extras", new JSONObject().put("stateText", STATE_TEXTS[order.getInt("state")]).put("buttons", buttons));
            }
            case "JsonOrderUserHandle/1": { // orderNo: receipt of a shipped order; its credits go to the user
                JSONObject user = store.user(p);
                JSONObject order = order(user, p.get("orderNo"), 2);
                order.put("state", 3).put("receiptTime", now());
                credits.put(user.getInt("userId"), credits(user) + order.getInt("credits"));
                return Store.ok(new JSONObject());
            }
            case "JsonOrderUserHandle/8": // orderNo: cancel an unpaid order
                order(store.user(p), p.get("orderNo"), 0).put("state", 4);
                return Store.ok(new JSONObject());
            case "JsonOrderUserHandle/9": // orderNo: delete a finished or cancelled order
                orders.remove(order(store.user(p), p.get("orderNo"), 3, 4));
                return Store.ok(new JSONObject());
            case "JsonOrderUserHandle/3": { // orderNo, reason: a refund for a paid or shipped order
                JSONObject order = order(store.user(p), p.get("orderNo"), 1, 2);
                String reason = p.get("reason") == null ? "" : p.get("reason").trim();
                if (reason.isEmpty() || reason.length() > 200) {
                    throw new Store.Refused(35, reason.isEmpty() ? "请输入退货原因." : "退货原因不能大于200个字符.");
                }
                order.put("state", 5).put("reason", reason);
                return Store.ok(new JSONObject());
            }
            case "JsonOrderUserHandle/4": { // orderNo, company, bill: the returned goods' shipment
                JSONObject order = order(store.user(p), p.get("orderNo"), 5);
                String company = p.get("company") == null ? "" : p.get("company").trim();
                String bill = p.get("bill") == null ? "" : p.get("bill").trim();
                if (company.isEmpty() || company.length() > 50 || bill.isEmpty() || bill.length() > 50) {
                    throw new Store.Refused(36, "请输入正确的物流公司和物流单号.");
                }
                order.put("state", 6).put("company", company).put("bill", bill);
                return Store.ok(new JSONObject());
            }
            case "JsonUserPersonal/12": // the user's credits
                return Store.ok(new JSONObject().put("credits", credits(store.user(p))));
            case "JsonUserPersonal/10": { // credits to cash (100 credits a yuan), paid out to the user's first payout account
                JSONObject user = store.user(p);
                JSONObject account = null;
                for (JSONObject a : store.payoutAccounts) {
                    if (account == null && a.getInt("userId") == user.getInt("userId")) {
                        account = a;
                    }
                }
                if (account == null) {
                    throw new Store.Refused(19, "请先绑定收款账户");
                }
                int yuan = credits(user) / 100;
                if (yuan == 0) {
                    throw new Store.Refused(5, "积分不足100,不能提现");
                }
                credits.put(user.getInt("userId"), credits(user) - yuan * 100);
                store.withdrawals.add(0, new JSONObject().put("id", store.nextId()).put("userId", user.getInt("userId"))
                        .put("account", account.getString("account")).put("payee", account.getString("payee"))
                        .put("methodName", account.getInt("methodType") == 1 ? account.getString("bank") : "支付宝")
                        .put("balance", String.format(Locale.US, "%.2f", (double) yuan)).put("addTime", now()).put("state", 0)
                        .put("stateText", "积分提现,审核中"));
                return Store.ok(new JSONObject());
            }
            case "JsonUserPersonal/32": { // page: the people the user brought in; state 1 once they have bought
                JSONObject user = store.user(p);
                JSONArray seeded = store.seed.optJSONArray("promotions");
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; seeded != null && i < seeded.length(); i++) {
                    JSONObject promotion = seeded.getJSONObject(i);
                    JSONObject brought = userById(promotion.getInt("userId"));
                    if (promotion.getInt("referrerId") == user.getInt("userId") && brought != null) {
                        boolean bought = hasBought(brought.getInt("userId"));
                        found.add(new JSONObject().put("userId", brought.getInt("userId")).put("userName", brought.getString("userName"))
                                .put("state", bought ? 1 : 0).put("stateText", bought ? "已消费" : "已注册")
                                .put("addTime", promotion.getString("addTime")));
                    }
                }
                return Store.ok(new JSONObject().put("nodes", Store.page(found, p)));
            }
            case "JsonArticle/1": { // cid (0 all), page
                int cid = p.containsKey("cid") ? Integer.parseInt(p.get("cid")) : 0;
                JSONArray all = store.seed.getJSONArray("articles");
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; i < all.length(); i++) {
                    if (cid == 0 || all.getJSONObject(i).getInt("catalogId") == cid) {
                        found.add(all.getJSONObject(i));
                    }
                }
                return Store.ok(new JSONObject().put("nodes", Store.page(found, p)).put("recordCount", found.size()));
            }
            case "JsonServicePage/21": { // image1..6 (saved upload paths), contacts, phone, address, describe
                JSONObject user = store.user(p);
                JSONObject repair = new JSONObject().put("id", store.nextId()).put("userId", user.getInt("userId"));
                boolean hasImage = false;
                for (int i = 1; i <= 6; i++) {
                    String image = p.containsKey("image" + i) ? p.get("image" + i) : "";
                    if (!image.isEmpty() && !store.uploads.containsKey(image)) {
                        throw new Store.Refused(40, "图片不存在");
                    }
                    hasImage |= !image.isEmpty();
                    repair.put("image" + i, image);
                }
                if (!hasImage) {
                    throw new Store.Refused(40, "请上传一张图片吧.");
                }
                for (String field : new String[]{"contacts", "phone", "address", "describe"}) {
                    if (p.get(field) == null || p.get(field).trim().isEmpty()) {
                        throw new Store.Refused(41, "请填写完整的报修信息");
                    }
                }
                repairs.add(0, repair.put("contacts", p.get("contacts")).put("phone", p.get("phone")).put("address", p.get("address"))
                        .put("repairDescribe", p.get("describe")).put("addTime", now()).put("state", 1));
                return Store.ok(new JSONObject().put("id", repair.getInt("id")));
            }
            case "JsonServicePage/22": { // page: the user's repair requests
                JSONObject user = store.user(p);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject repair : repairs) {
                    if (repair.getInt("userId") == user.getInt("userId")) {
                        found.add(new JSONObject().put("id", repair.getInt("id")).put("image1", firstImage(repair))
                                .put("state", "待受理").put("addTime", repair.getString("addTime")));
                    }
                }
                return Store.ok(new JSONObject().put("nodes", Store.page(found, p)));
            }
            case "JsonServicePage/23": { // id: one repair request, not yet assigned to a serviceman
                JSONObject repair = Store.owned(repairs, "id", store.user(p), p.get("id"), new Store.Refused(42, "报修单不存在"));
                return Store.ok(new JSONObject(repair.toString()).put("providerId", 0).put("serverLinkman", "")
                        .put("serverPhone", "").put("handleTime", "").put("handleResult", "").put("evaluateTime", "")
                        .put("evaluateContent", "").put("stateText", "待受理"));
            }
            default:
                return null;
        }
    }

    /** A new order of the given lines (each: productId, colorId, sizeId, quantity), to be given its state and time. */
    private JSONObject order(int userId, String orderNo, JSONArray lines, JSONObject address, JSONObject pay, JSONObject logistics)
            throws JSONException {
        JSONArray manifest = new JSONArray();
        double goods = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = store.product(line.getInt("productId"));
            JSONObject color = find(product.getJSONArray("colors"), line.getInt("colorId"));
            JSONObject size = find(color.optJSONArray("sizes"), line.getInt("sizeId"));
            double price = Double.parseDouble(product.getString("price"));
            goods += price * line.getInt("quantity");
            manifest.put(new JSONObject().put("id", store.nextId()).put("productID", product.getInt("id"))
                    .put("colorID", color.getInt("id")).put("sizeID", line.getInt("sizeId")).put("productType", 0)
                    .put("price", money(price)).put("quantity", line.getInt("quantity"))
                    .put("totalMoney", money(price * line.getInt("quantity"))).put("productImage1", product.getJSONArray("images").getString(0))
                    .put("productName", product.getString("title")).put("productSerial", product.getString("serial"))
                    .put("colorName", color.getString("name")).put("sizeName", size == null ? "" : size.getString("name")).put("state", 0));
        }
        return new JSONObject().put("orderNo", orderNo).put("userId", userId).put("payId", pay.getInt("payId"))
                .put("payName", pay.getString("payName")).put("payMethod", pay.getInt("payMethod"))
                .put("logisticsId", logistics.getInt("logisticsId")).put("logisticsName", logistics.getString("logisticsName"))
                .put("logisticsMethod", logistics.getInt("logisticsMethod")).put("logisticsInfo", "")
                .put("goodsMoney", money(goods)).put("freightMoney", "0.00").put("payMoney", money(goods)).put("credits", (int) goods)
                .put("consignee", address.getString("consignee")).put("phone", address.getString("phone"))
                .put("address", address.getString("address")).put("postCode", address.optString("postCode"))
                .put("locationId", address.getInt("locationId")).put("receiptTime", "").put("manifest", manifest);
    }

    /** The user's order with that number, in one of the given states when any are given. */
    private JSONObject order(JSONObject user, String orderNo, int... states) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getString("orderNo").equals(orderNo) && order.getInt("userId") == user.getInt("userId")) {
                for (int state : states) {
                    if (order.getInt("state") == state) {
                        return order;
                    }
                }
                if (states.length > 0) {
                    throw new Store.Refused(34, "订单当前状态不能进行此操作");
                }
                return order;
            }
        }
        throw new Store.Refused(34, "订单不存在");
    }

    /** The shop's ways to pay ("payment") or deliver ("logistics") from the seed, the first one chosen. */
    private JSONArray choices(String kind, String stateKey) throws JSONException {
        JSONArray all = store.seed.getJSONObject("orderSupport").getJSONArray(kind);
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            result.put(new JSONObject(all.getJSONObject(i).toString()).put(stateKey, i == 0 ? 1 : 0));
        }
        return result;
    }

    /** The way to pay or deliver with that id, or null. */
    private JSONObject support(String kind, String idKey, String id) throws JSONException {
        JSONArray all = store.seed.getJSONObject("orderSupport").getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt(idKey)).equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's delivery address with that id, or null. */
    private JSONObject address(int userId, String id) throws JSONException {
        for (JSONObject address : store.addresses) {
            if (String.valueOf(address.getInt("id")).equals(id) && address.getInt("userId") == userId) {
                return address;
            }
        }
        return null;
    }

    /** provinceId, cityId, districtId of a district from the seed's regions (parents up to the top, id 1). */
    private JSONObject region(int locationId) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        JSONArray regions = store.seed.getJSONArray("regions");
        for (int id = locationId, i = 0; id != 1 && i < regions.length(); i++) {
            if (regions.getJSONObject(i).getInt("id") == id) {
                ids.add(0, id);
                id = regions.getJSONObject(i).getInt("parentId");
                i = -1;
            }
        }
        return new JSONObject().put("provinceId", ids.size() > 0 ? ids.get(0) : 0).put("cityId", ids.size() > 1 ? ids.get(1) : 0)
                .put("districtId", ids.size() > 2 ? ids.get(2) : 0);
    }

    private int credits(JSONObject user) throws JSONException {
        Integer value = credits.get(user.getInt("userId"));
        return value == null ? 0 : value;
    }

    private JSONObject userById(int userId) throws JSONException {
        for (JSONObject user : store.users) {
            if (user.getInt("userId") == userId) {
                return user;
            }
        }
        return null;
    }

    /** Whether the user has placed a normal or a gift order. */
    private boolean hasBought(int userId) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getInt("userId") == userId) {
                return true;
            }
        }
        for (JSONObject order : store.giftOrders) {
            if (order.getInt("userId") == userId) {
                return true;
            }
        }
        return false;
    }

    private static String firstImage(JSONObject repair) throws JSONException {
        for (int i = 1; i <= 6; i++) {
            if (!repair.getString("image" + i).isEmpty()) {
                return repair.getString("image" + i);
            }
        }
        return "";
    }

    private static JSONObject find(JSONArray all, int id) throws JSONException {
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** An article's web page (article.php?id=N): its title, author, source and summary. */
    static String articlePage(Store store, String id) {
        try {
            JSONArray all = store.seed.getJSONArray("articles");
            for (int i = 0; i < all.length(); i++) {
                JSONObject article = all.getJSONObject(i);
                if (String.valueOf(article.getInt("id")).equals(id)) {
                    return "<html><head><meta charset=\"utf-8\"><title>" + article.getString("title") + "</title></head><body><h1>"
                            + article.getString("title") + "</h1><p>" + article.getString("author") + " · " + article.getString("source")
                            + "</p><p>" + article.getString("summary") + "</p></body></html>";
                }
            }
            return "<html><body><p>文章不存在</p></body></html>";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The customer service page (customerService.php): the store's name and service number. */
    static String servicePage(Store store) {
        try {
            JSONObject shop = store.seed.getJSONObject("store");
            return "<html><head><meta charset=\"utf-8\"><title>联系客服</title></head><body><h1>" + shop.getString("name")
                    + "</h1><p>客服电话：" + shop.getString("callNumber") + "</p></body></html>";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
