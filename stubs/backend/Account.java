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
            default:
                return null;
        }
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
