// Stand-in backend acts: area Frame (see Store).
package backend;

import org.json.JSONObject;

import java.util.Map;

class Frame implements Store.Area {
    private final Store store;

    Frame(Store store) {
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
