// Stand-in backend acts: area Frame (see Store): what only the older screens call, the update check and its
// package file, and deleting cart lines by ids.
package backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Frame implements Store.Area {
    private final Store store;

    Frame(Store store) {
        this.store = store;
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        switch (key) {
            case "JsonUpdate/1": { // version: the app's own; an update when the release is newer
                boolean newer = compare(store.releaseVersion, p.get("version")) > 0;
                return Store.ok(new JSONObject().put("hasUpdate", newer ? 1 : 0).put("version", store.releaseVersion)
                        .put("path", newer ? "http://www.shop-app.example/SgApp/download/songli-" + store.releaseVersion + ".apk" : "")
                        .put("description", newer ? "礼物会 " + store.releaseVersion + " 已发布" : ""));
            }
            case "JsonMallShoppingCart/4": { // ids: comma-separated cart lines of the user, removed
                int userId = store.user(p).getInt("userId");
                List<JSONObject> lines = new ArrayList<>();
                for (String id : p.get("ids").split(",")) {
                    JSONObject found = null;
                    for (JSONObject line : store.cart) {
                        if (line.getInt("userId") == userId && String.valueOf(line.getInt("id")).equals(id.trim())) {
                            found = line;
                        }
                    }
                    if (found == null) {
                        throw new Store.Refused(22, "购物车中没有该商品");
                    }
                    lines.add(found);
                }
                store.cart.removeAll(lines);
                return Store.ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    /** The package file of the release at a download path (a zip holding its version), or null for another path. */
    static byte[] releasePackage(Store store, String path) throws IOException {
        if (!path.equals("/SgApp/download/songli-" + store.releaseVersion + ".apk")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("assets/version"));
        zip.write(store.releaseVersion.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    /** Compares dotted versions part by part, e.g. 1.3.0 > 1.2.2. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
