// Stand-in backend acts: the shop's pages, catalogs and products (see Store).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class Shop implements Store.Area {
    private final Store store;

    Shop(Store store) {
        this.store = store;
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        JSONObject seed = store.seed;
        switch (key) {
            case "JsonMainPage/3":
                return Store.ok(new JSONObject().put("adverts1", seed.getJSONArray("splashAdverts")));
            case "JsonMainPage/1":
                return Store.ok(new JSONObject().put("adverts", seed.getJSONArray("adverts")).put("catalogs", catalogs(1)));
            case "JsonMainPage/2":
                return Store.ok(new JSONObject().put("catalogs", catalogs(Integer.parseInt(p.get("page")))));
            default:
                return null;
        }
    }

    private JSONArray catalogs(int page) throws JSONException {
        JSONArray all = store.seed.getJSONArray("catalogs");
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * Store.PAGE_SIZE; i >= 0 && i < all.length() && i < page * Store.PAGE_SIZE; i++) {
            JSONObject catalog = new JSONObject(all.getJSONObject(i).toString());
            result.put(catalog.put("hasPraise", 0).put("praiseCount", 0));
        }
        return result;
    }
}
