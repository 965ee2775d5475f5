// Stand-in backend acts: the shop's pages, catalogs, categories, products, praise and the store's
// phone (see Store).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Shop implements Store.Area {
    private final Store store;
    /** Likes: flag ("1|productId" or "2|catalogId") to the ids of the users who liked it, one like per user. */
    private final Map<String, Set<Integer>> praise = new HashMap<>();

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
                return Store.ok(new JSONObject().put("adverts", seed.getJSONArray("adverts")).put("catalogs", catalogs(1, p)));
            case "JsonMainPage/2":
                return Store.ok(new JSONObject().put("catalogs", catalogs(Integer.parseInt(p.get("page")), p)));
            case "JsonPraise/1": {
                int userId = store.user(p).getInt("userId");
                String flag = flag(p);
                if (!praise.containsKey(flag)) {
                    praise.put(flag, new HashSet<Integer>());
                }
                if (!praise.get(flag).add(userId)) {
                    throw new Store.Refused(3, "您已经赞过了");
                }
                return Store.ok(praiseInfo(flag, p));
            }
            case "JsonPraise/2":
                return Store.ok(praiseInfo(flag(p), p));
            case "JsonProductCatalogs/1":
                return Store.ok(new JSONObject().put("nodes", kinds(seed.getJSONArray("kinds"), "0", 1)));
            case "JsonProductList/1":
                return productList(p, false);
            case "JsonVirtualCatalogProductList/1":
            case "JsonVirtualCatalogProductList/2":
                return productList(p, true);
            case "JsonProductDetails/1":
                return Store.ok(new JSONObject().put("productData", details(Integer.parseInt(p.get("id")))));
            case "JsonMallStore/30":
                return Store.ok(new JSONObject().put("callNumber", seed.getJSONObject("store").getString("callNumber")));
            default:
                return null;
        }
    }

    private JSONArray catalogs(int page, Map<String, String> p) throws JSONException {
        JSONArray all = store.seed.getJSONArray("catalogs");
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * Store.PAGE_SIZE; i >= 0 && i < all.length() && i < page * Store.PAGE_SIZE; i++) {
            JSONObject catalog = new JSONObject(all.getJSONObject(i).toString());
            JSONObject info = praiseInfo("2|" + catalog.getInt("id"), p);
            result.put(catalog.put("hasPraise", info.getInt("hasPraise")).put("praiseCount", info.getInt("praiseCount")));
        }
        return result;
    }

    /** The request's flag, "1|productId" or "2|catalogId" of a product or catalog that exists. */
    private String flag(Map<String, String> p) throws JSONException {
        String[] parts = p.get("flag").split("\\|");
        if (parts.length == 2 && parts[1].matches("\\d+")) {
            int id = Integer.parseInt(parts[1]);
            if (("1".equals(parts[0]) && store.product(id) != null) || ("2".equals(parts[0]) && catalog(id) != null)) {
                return parts[0] + "|" + id;
            }
        }
        throw new Store.Refused(2, "点赞对象不存在");
    }

    /** hasPraise (1 when the request's user liked it; a guest has not) and praiseCount of a flag. */
    private JSONObject praiseInfo(String flag, Map<String, String> p) throws JSONException {
        Set<Integer> users = praise.containsKey(flag) ? praise.get(flag) : new HashSet<Integer>();
        int hasPraise = 0;
        try {
            hasPraise = users.contains(store.user(p).getInt("userId")) ? 1 : 0;
        } catch (Store.Refused guest) {
            // a guest sees the count only
        }
        return new JSONObject().put("hasPraise", hasPraise).put("praiseCount", users.size());
    }

    private JSONObject catalog(int id) throws JSONException {
        JSONArray catalogs = store.seed.getJSONArray("catalogs");
        for (int i = 0; i < catalogs.length(); i++) {
            if (catalogs.getJSONObject(i).getInt("id") == id) {
                return catalogs.getJSONObject(i);
            }
        }
        return null;
    }

    /** Category nodes with the fields both screen sets read, children nested under childs. */
    private JSONArray kinds(JSONArray kinds, String parentId, int level) throws JSONException {
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < kinds.length(); i++) {
            JSONObject kind = kinds.getJSONObject(i);
            String id = String.valueOf(kind.getInt("id"));
            nodes.put(new JSONObject().put("id", id).put("name", kind.getString("name")).put("ename", "").put("mask", "")
                    .put("parentId", parentId).put("displaySort", i).put("weight", 0).put("level", level).put("icon", "")
                    .put("childs", kinds(kind.has("childs") ? kind.getJSONArray("childs") : new JSONArray(), id, level + 1)));
        }
        return nodes;
    }

    /** The top category holding a category child, or 0. */
    private int parentKind(int kindId) throws JSONException {
        JSONArray kinds = store.seed.getJSONArray("kinds");
        for (int i = 0; i < kinds.length(); i++) {
            JSONArray childs = kinds.getJSONObject(i).getJSONArray("childs");
            for (int j = 0; j < childs.length(); j++) {
                if (childs.getJSONObject(j).getInt("id") == kindId) {
                    return kinds.getJSONObject(i).getInt("id");
                }
            }
        }
        return 0;
    }

    /**
     * Products of a category (cid = a category or its child) or of a home catalog (virtual), whose title holds s,
     * priced from lowPrice to heightPrice (0 = no bound); none is error 8.
     */
    private JSONObject productList(Map<String, String> p, boolean virtual) throws JSONException {
        String cid = p.containsKey("cid") ? p.get("cid") : "";
        String s = p.containsKey("s") ? p.get("s").replace("%20", " ").trim() : "";
        double low = p.containsKey("lowPrice") && !p.get("lowPrice").isEmpty() ? Double.parseDouble(p.get("lowPrice")) : 0;
        double high = p.containsKey("heightPrice") && !p.get("heightPrice").isEmpty() ? Double.parseDouble(p.get("heightPrice")) : 0;
        JSONArray products = store.seed.getJSONArray("products");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String catalogId = String.valueOf(product.getInt("catalogId"));
            int kindId = product.getInt("kindId");
            boolean inCid = cid.isEmpty() || "0".equals(cid) || (virtual ? cid.equals(catalogId)
                    : cid.equals(String.valueOf(kindId)) || cid.equals(String.valueOf(parentKind(kindId))));
            double price = Double.parseDouble(product.getString("price"));
            if (inCid && product.getString("title").contains(s) && price >= low && (high <= 0 || price <= high)) {
                JSONObject catalog = catalog(product.getInt("catalogId"));
                found.add(new JSONObject().put("id", product.getInt("id")).put("title", product.getString("title"))
                        .put("serial", product.getString("serial")).put("price", product.getString("price"))
                        .put("marketPrice", product.getString("marketPrice"))
                        .put("image1", product.getJSONArray("images").getString(0)).put("addtime", "2016/12/1 8:00:00")
                        .put("praiseCount", praiseInfo("1|" + product.getInt("id"), p).getInt("praiseCount"))
                        .put("catalogId", catalogId).put("catalogName", catalog == null ? "" : catalog.getString("title")));
            }
        }
        JSONArray nodes = Store.page(found, p);
        if (nodes.length() == 0) {
            throw new Store.Refused(8, "暂无数据");
        }
        int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : Store.PAGE_SIZE;
        return Store.ok(new JSONObject().put("nodes", nodes).put("recordCount", found.size()).put("iCount", found.size())
                .put("maxPage", (found.size() + size - 1) / size).put("page", p.containsKey("page") ? p.get("page") : "1"));
    }

    /** productData of a seeded product: base (images as image1..5), attrs and colours with their sizes. */
    private JSONObject details(int id) throws JSONException {
        JSONObject product = store.product(id);
        if (product == null) {
            throw new Store.Refused(2, "商品不存在");
        }
        JSONObject firstColor = product.getJSONArray("colors").getJSONObject(0);
        JSONObject base = new JSONObject().put("id", id).put("catalogId", String.valueOf(product.getInt("catalogId")))
                .put("name", product.getString("title")).put("describe", product.getString("title"))
                .put("brand", "礼物会").put("serial", product.getString("serial")).put("placeOfOrigin", "中国")
                .put("marketPrice", product.getString("marketPrice")).put("price", product.getString("price"))
                .put("state", 0).put("prototypeId", 1).put("salesVolume", 0).put("useCatalog", 0)
                .put("defaultColorId", firstColor.getInt("id"))
                .put("defaultSizeId", firstColor.getJSONArray("sizes").getJSONObject(0).getInt("id"));
        JSONArray images = product.getJSONArray("images");
        for (int i = 0; i < 5; i++) {
            base.put("image" + (i + 1), i < images.length() ? images.getString(i) : "");
        }
        JSONArray colors = new JSONArray();
        int store = 0;
        for (int i = 0; i < product.getJSONArray("colors").length(); i++) {
            JSONObject color = product.getJSONArray("colors").getJSONObject(i);
            JSONArray sizes = new JSONArray();
            for (int j = 0; j < color.getJSONArray("sizes").length(); j++) {
                JSONObject size = color.getJSONArray("sizes").getJSONObject(j);
                sizes.put(new JSONObject().put("id", size.getInt("id")).put("productId", id).put("colorId", color.getInt("id"))
                        .put("index", j).put("name", size.getString("name")).put("image", "").put("state", 0)
                        .put("prototypeId", 1).put("ladders", new JSONArray())
                        .put("info", info(product, color.getInt("id"), size.getInt("id"))));
                store += 100;
            }
            colors.put(new JSONObject().put("id", color.getInt("id")).put("productId", id).put("index", i)
                    .put("name", color.getString("name")).put("image", "").put("state", 0).put("prototypeId", 1)
                    .put("sizes", sizes).put("ladders", new JSONArray()).put("info", info(product, 0, 0)));
        }
        return new JSONObject().put("base", base.put("store", store)).put("colors", colors)
                .put("attrs", new JSONArray().put(new JSONObject().put("name", "品牌").put("value", "礼物会")))
                .put("content", product.getString("title"));
    }

    /** The product's web detail page (details.php?id=N): its title, price and images. */
    static String detailsPage(Store store, String id) {
        try {
            JSONObject product = id != null && id.matches("\\d+") ? store.product(Integer.parseInt(id)) : null;
            if (product == null) {
                return "<html><body><p>商品不存在</p></body></html>";
            }
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(product.getString("title"))
                    .append("</title></head><body><h1>").append(product.getString("title")).append("</h1><p>￥ ")
                    .append(product.getString("price")).append("</p>");
            JSONArray images = product.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                page.append("<img src=\"").append(images.getString(i)).append("\">");
            }
            return page.append("</body></html>").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject info(JSONObject product, int colorId, int sizeId) throws JSONException {
        return new JSONObject().put("id", sizeId).put("productId", product.getInt("id")).put("colorId", colorId)
                .put("sizeId", sizeId).put("price", product.getString("price")).put("costprice", product.getString("price"))
                .put("promotionPrice", product.getString("price")).put("stock", 100).put("salesVolume", 0)
                .put("barCode", product.getString("serial")).put("state", 0);
    }
}
