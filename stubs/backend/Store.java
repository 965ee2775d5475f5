// Stand-in backend state: what the shop's server keeps, in memory, seeded from seed.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class Store {
    private static final int PAGE_SIZE = 10;
    private final JSONObject seed;

    public Store(byte[] seed) throws java.io.IOException {
        try {
            this.seed = new JSONObject(new String(seed, "UTF-8"));
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
    }

    /** Answers one act of one Json*.php file; a missing required param throws and ends as a failure. */
    public synchronized JSONObject answer(String api, Map<String, String> p) throws JSONException {
        String act = p.containsKey("act") ? p.get("act") : "";
        switch (api + "/" + act) {
            case "JsonMainPage/3":
                return ok(new JSONObject().put("adverts1", seed.getJSONArray("splashAdverts")));
            case "JsonMainPage/1":
                return ok(new JSONObject().put("adverts", seed.getJSONArray("adverts")).put("catalogs", catalogs(1)));
            case "JsonMainPage/2":
                return ok(new JSONObject().put("catalogs", catalogs(Integer.parseInt(p.get("page")))));
            case "JsonLocation/1":
                return ok(new JSONObject().put("nodes", regions(Integer.parseInt(p.get("id")))));
            default:
                return fail(-1, "未知接口");
        }
    }

    private JSONArray catalogs(int page) throws JSONException {
        JSONArray all = seed.getJSONArray("catalogs");
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.length() && i < page * PAGE_SIZE; i++) {
            JSONObject catalog = new JSONObject(all.getJSONObject(i).toString());
            result.put(catalog.put("hasPraise", 0).put("praiseCount", 0));
        }
        return result;
    }

    /** Children of a region; the top (id 1, or -1 as the newer screens ask) holds the provinces. */
    private JSONArray regions(int parentId) throws JSONException {
        JSONArray all = seed.getJSONArray("regions");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject region = all.getJSONObject(i);
            if (region.getInt("parentId") == (parentId == -1 ? 1 : parentId)) {
                result.put(new JSONObject().put("id", region.getInt("id")).put("name", region.getString("name")));
            }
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
