// Stand-in backend acts: users, logins, SMS codes, profile, regions, uploads, feedback (see Store).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Account implements Store.Area {
    private final Store store;

    Account(Store store) {
        this.store = store;
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        switch (key) {
            case "JsonUserLoginWithMobile/":
                JSONObject user = store.userByMobile(p.get("sUserName"));
                if (user == null) {
                    throw new Store.Refused(2, "用户不存在");
                }
                if (!user.getString("password").equals(p.get("sPwd"))) {
                    throw new Store.Refused(3, "密码错误");
                }
                return Store.ok(new JSONObject().put("token", store.newToken(user)).put("userId", user.getInt("userId"))
                        .put("userName", user.getString("userName")).put("userMobile", user.getString("userMobile"))
                        .put("resolved", user.getInt("resolved")));
            case "JsonLocation/1":
                return Store.ok(new JSONObject().put("nodes", regions(Integer.parseInt(p.get("id")))));
            case "JsonSmsCaptcha/1": // register: a phone not yet registered
                if (!p.get("m").matches("1\\d{10}")) {
                    throw new Store.Refused(6, "手机号码格式不正确");
                }
                if (store.userByMobile(p.get("m")) != null) {
                    throw new Store.Refused(4, "该手机号已注册");
                }
                store.sendSms(p.get("m"));
                return Store.ok(new JSONObject());
            case "JsonSmsCaptcha/2": // forgotten password: a registered phone
                registered(p.get("m"));
                store.sendSms(p.get("m"));
                return Store.ok(new JSONObject());
            case "JsonSmsCaptcha/3": // pay password: to the logged-in user's phone
                store.sendSms(store.user(p).getString("userMobile"));
                return Store.ok(new JSONObject());
            case "JsonUserRegisterWithMobile/2":
                if (store.userByMobile(p.get("m")) != null) {
                    throw new Store.Refused(4, "该手机号已注册");
                }
                return Store.ok(new JSONObject());
            case "JsonUserRegisterWithMobile/3":
            case "JsonUserForgetPassword/2":
                checkCode(p.get("m"), p.get("vcode"));
                return Store.ok(new JSONObject());
            case "JsonUserRegisterWithMobile/1":
                checkCode(p.get("account"), p.get("vcode"));
                if (store.userByMobile(p.get("account")) != null) {
                    throw new Store.Refused(4, "该手机号已注册");
                }
                password(p.get("password"));
                JSONObject created = new JSONObject().put("userId", store.nextId()).put("userMobile", p.get("account"))
                        .put("userName", p.get("account")).put("password", p.get("password")).put("payPassword", "")
                        .put("resolved", 0).put("nickname", "").put("userPic", "").put("birthday", "").put("gender", 0)
                        .put("locationId", 0).put("balance", 0.0);
                store.users.add(created);
                store.smsCodes.remove(p.get("account"));
                return Store.ok(new JSONObject().put("userId", created.getInt("userId")));
            case "JsonUserForgetPassword/1":
                registered(p.get("m"));
                return Store.ok(new JSONObject());
            case "JsonUserForgetPassword/3":
                checkCode(p.get("account"), p.get("vcode"));
                password(p.get("password"));
                JSONObject reset = registered(p.get("account")).put("password", p.get("password"));
                store.smsCodes.remove(p.get("account"));
                return Store.ok(new JSONObject().put("token", store.newToken(reset)));
            case "JsonUserPersonal/1":
                user = store.user(p);
                return Store.ok(new JSONObject().put("userName", user.getString("userName"))
                        .put("nickname", user.getString("nickname")).put("userPic", user.getString("userPic"))
                        .put("birthday", user.getString("birthday")).put("gender", user.getInt("gender"))
                        .put("location", location(user.getInt("locationId"))));
            case "JsonUserPersonal/2": // key 1 avatar, 2 nickname, 3 gender, 4 birthday
                user = store.user(p);
                String val = p.get("val");
                switch (p.get("key")) {
                    case "1":
                        if (!store.uploads.containsKey(val)) {
                            throw new Store.Refused(7, "头像文件不存在");
                        }
                        user.put("userPic", val);
                        break;
                    case "2":
                        if (val.trim().isEmpty()) {
                            throw new Store.Refused(7, "昵称不能为空");
                        }
                        user.put("nickname", val);
                        break;
                    case "3":
                        if (!val.matches("[012]")) {
                            throw new Store.Refused(7, "性别不正确");
                        }
                        user.put("gender", Integer.parseInt(val));
                        break;
                    case "4":
                        if (!val.matches("\\d{4}-\\d{2}-\\d{2}")) {
                            throw new Store.Refused(7, "生日格式不正确");
                        }
                        user.put("birthday", val);
                        break;
                    default:
                        throw new Store.Refused(-1, "参数错误");
                }
                return Store.ok(new JSONObject());
            case "JsonUserPersonal/3":
                user = store.user(p);
                if (!user.getString("password").equals(p.get("oldPassword"))) {
                    throw new Store.Refused(3, "原密码错误");
                }
                password(p.get("newPassword"));
                user.put("password", p.get("newPassword"));
                return Store.ok(new JSONObject().put("token", store.newToken(user)));
            case "JsonUserPersonal/4":
                user = store.user(p);
                if (location(Integer.parseInt(p.get("locationId"))).isEmpty()) {
                    throw new Store.Refused(8, "请选择地区");
                }
                user.put("locationId", Integer.parseInt(p.get("locationId"))).put("resolved", 1);
                return Store.ok(new JSONObject());
            case "JsonUploadImageForClient/":
                user = store.user(p);
                if (!p.containsKey("file") || p.get("file").isEmpty()) {
                    throw new Store.Refused(9, "请选择图片");
                }
                String saved = "/upload/client/" + user.getInt("userId") + "_" + store.nextId() + ".jpg";
                store.uploads.put(saved, p.get("file").getBytes("ISO-8859-1"));
                return Store.ok(new JSONObject().put("savefile", saved).put("flag", "1"));
            case "JsonFeedback/1":
                user = store.user(p);
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new Store.Refused(10, "请输入反馈内容");
                }
                store.feedback.add(new JSONObject().put("userId", user.getInt("userId")).put("content", content));
                return Store.ok(new JSONObject());
            default:
                return null;
        }
    }

    /** The user with that phone; an unknown phone is refused. */
    private JSONObject registered(String mobile) {
        JSONObject user = store.userByMobile(mobile);
        if (user == null) {
            throw new Store.Refused(2, "用户不存在");
        }
        return user;
    }

    /** The SMS code last sent to the phone must be the one given. */
    private void checkCode(String mobile, String code) {
        if (code == null || !code.equals(store.smsCodes.get(mobile))) {
            throw new Store.Refused(5, "验证码错误");
        }
    }

    private static void password(String password) {
        if (password == null || password.length() < 6) {
            throw new Store.Refused(11, "密码不能少于6位");
        }
    }

    /** "province city district" of a district id, or "" when it is not a district. */
    private String location(int districtId) throws JSONException {
        JSONArray all = store.seed.getJSONArray("regions");
        String names = "";
        for (int id = districtId, level = 0; id != 1 && level < 3; level++) {
            JSONObject region = null;
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) {
                    region = all.getJSONObject(i);
                }
            }
            if (region == null || (level == 0 && regions(id).length() > 0)) {
                return "";
            }
            names = region.getString("name") + (names.isEmpty() ? "" : " " + names);
            id = region.getInt("parentId");
        }
        return names;
    }

    /** Children of a region; the top (id 1, or -1 as the newer screens ask) holds the provinces. */
    private JSONArray regions(int parentId) throws JSONException {
        JSONArray all = store.seed.getJSONArray("regions");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject region = all.getJSONObject(i);
            if (region.getInt("parentId") == (parentId == -1 ? 1 : parentId)) {
                result.put(new JSONObject().put("id", region.getInt("id")).put("name", region.getString("name")));
            }
        }
        return result;
    }
}
