// Stand-in backend acts: area Giving (see Store).
package backend;

import org.json.JSONObject;

import java.util.Map;

class Giving implements Store.Area {
    private final Store store;

    Giving(Store store) {
        this.store = store;
    }

    @Override
    public JSONObject answer(String key, Map<String, String> p) throws Exception {
        switch (key) {
            default:
                return null;
        }
    }
}
