/*
 * Reports a scanning event to one endpoint and turns a successful reply into a ScanningEventModel.
 * scanningEvent records act 1 locally but adds no act parameter itself. toModel returns null for a
 * null reply, a nonzero error or a JSON error. Otherwise it unwraps the nested "data" object for
 * act 1 and sends the raw envelope to the base parser for other values.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.ScanningEventModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

public class ScanningEventService extends SgService {
    private final String API_URI = "/client/User/JsonScanningEvent.php";
    private int act = 0;

    public ScanningEventModel toScanningEventModel(JSONObjectProxy data) {
        return ScanningEventModel.toModel(data);
    }

    @Override
    public SgModel toModel(JSONObjectProxy data) {

        if (data != null) {
            try {
                int error = data.getInt("error");
                if (error != 0) {
                    return null;
                }

                JSONObjectProxy raw = data;
                if (data.has("data")) {
                    data = data.getJSONObjectOrNull("data");
                }

                switch (act) {
                    case 1:
                        return toScanningEventModel(data);
                    default:
                        // With act still 0, because scanningEvent has not run, any reply goes here
                        // with the full envelope.
                        return super.toModel(raw);
                }

            } catch (JSONException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * 扫描事件
     *
     * @param l
     */
    public void scanningEvent(OnServiceListener l) {
        act = 1;
        post(SgServiceConfig.baseUrl + API_URI, l);
    }
}
