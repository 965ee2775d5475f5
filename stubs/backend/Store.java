// Stand-in backend state: what the shop's server keeps, in memory, seeded from seed.json.
// The acts are split by area (Shop, Account, Giving, Holdings, Frame, OldGiving, Extras); each area
// answers the acts it knows and returns null for the rest. All areas share the state below.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {
    static final int PAGE_SIZE = 10;
    public final JSONObject seed;

    /** {userId, userMobile, userName, password, payPassword, token, resolved "0"/"1", nickname, userPic, birthday, gender, locationId, balance}. */
    public final List<JSONObject> users = new ArrayList<>();
    /** The last SMS code sent to each phone: the stand-in for the SMS gateway, read by tests. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Cart lines {id, userId, productId, colorId, sizeId, quantity}. */
    public final List<JSONObject> cart = new ArrayList<>();
    /** Gift orders {orderNo, userId, giverName, wishes, orderState 0 unpaid/1 paid, orderStateText, addTime, recipientCount,
     *  giftSingleAmount, giftTotalAmount, payMoney (texts), manifest[] {productID, productImage1, productName, productSerial,
     *  colorName, sizeName, price, quantity}, circulate[] (one per recipient: recipientMobile, recipientName, trackingNumber
     *  ("" until paid), state 0 unpaid/1 received, to accept/2 accepted, stateText)}. Paying hands each recipient a received gift. */
    public final List<JSONObject> giftOrders = new ArrayList<>();
    /** Gifts in users' gift boxes {id, userId, addTime, manifest[]}. */
    public final List<JSONObject> giftBox = new ArrayList<>();
    /** Claim (pick-up) orders {orderNo, userId, state, consignee, phone, address, logisticsCompany, logisticsNumber, manifest[]}. */
    public final List<JSONObject> claims = new ArrayList<>();
    /** Delivery addresses {id, userId, consignee, phone, address, postCode, locationId, state 1 = default}. */
    public final List<JSONObject> addresses = new ArrayList<>();
    /** Payout accounts {methodId, userId, methodType, payee, account, bank}. */
    public final List<JSONObject> payoutAccounts = new ArrayList<>();
    /** Withdrawals {userId, account, payee, methodName, balance, addTime, stateText}. */
    public final List<JSONObject> withdrawals = new ArrayList<>();
    /** Feedback texts {userId, content}. */
    public final List<JSONObject> feedback = new ArrayList<>();
    /** Uploaded files by saved path. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** The app release the server offers (JsonUpdate; the app sends its own version 1.2.2), its package served by Frame. */
    public String releaseVersion = "1.2.2";

    private final Random random = new Random();
    private int nextId = 1000;
    private final List<Area> areas;

    /** One area of acts: the answer, or null when the act is not this area's. */
    interface Area {
        JSONObject answer(String key, Map<String, String> p) throws Exception;
    }

    /** A request that the server refuses with its own error code and dsp. */
    static class Refused extends RuntimeException {
        final int error;

        Refused(int error, String dsp) {
            super(dsp);
            this.error = error;
        }
    }

    public Store(byte[] seed) throws java.io.IOException {
        try {
            this.seed = new JSONObject(new String(seed, "UTF-8"));
            JSONArray seedUsers = this.seed.getJSONArray("users");
            for (int i = 0; i < seedUsers.length(); i++) {
                users.add(new JSONObject(seedUsers.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
        areas = Arrays.<Area>asList(new Shop(this), new Account(this), new Giving(this), new Holdings(this),
                new Frame(this), new OldGiving(this), new Extras(this));
    }

    /** Answers one act of one Json*.php file; a missing required param throws and ends as a failure. */
    public synchronized JSONObject answer(String api, Map<String, String> p) throws Exception {
        String key = api + "/" + (p.containsKey("act") ? p.get("act") : "");
        try {
            for (Area area : areas) {
                JSONObject reply = area.answer(key, p);
                if (reply != null) {
                    return reply;
                }
            }
        } catch (Refused e) {
            return fail(e.error, e.getMessage());
        }
        return fail(-1, "未知接口");
    }

    /** The user whose token the request carries; an unknown or missing token is refused as not logged in. */
    JSONObject user(Map<String, String> p) {
        String token = p.get("token");
        for (JSONObject user : users) {
            if (token != null && !token.isEmpty() && token.equals(user.optString("token"))) {
                return user;
            }
        }
        throw new Refused(1, "未登录");
    }

    /** The user's own item whose idKey is the id; else the refusal. */
    static JSONObject owned(List<JSONObject> items, String idKey, JSONObject user, String id, Refused missing) {
        for (JSONObject item : items) {
            if (item.optString(idKey).equals(id) && item.optInt("userId") == user.optInt("userId")) {
                return item;
            }
        }
        throw missing;
    }

    public JSONObject userByMobile(String mobile) {
        for (JSONObject user : users) {
            if (user.optString("userMobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** A new token for the user, replacing the old one. */
    String newToken(JSONObject user) throws JSONException {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        user.put("token", token);
        return token;
    }

    /** A six-digit SMS code for the phone, kept where tests can read it and written to the log. */
    String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("stand-in SMS gateway: " + mobile + " <- " + code);
        return code;
    }

    synchronized int nextId() {
        return ++nextId;
    }

    /** The seeded product with that id, or null. */
    JSONObject product(int id) throws JSONException {
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("id") == id) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** The page (from 1) of a list, PAGE_SIZE or the request's pageSize a page. */
    static JSONArray page(List<JSONObject> all, Map<String, String> p) {
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : PAGE_SIZE;
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            result.put(all.get(i));
        }
        return result;
    }

    static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("error", 0).put("dsp", "成功").put("data", data);
    }

    static JSONObject fail(int error, String dsp) {
        try {
            return new JSONObject().put("error", error).put("dsp", dsp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
