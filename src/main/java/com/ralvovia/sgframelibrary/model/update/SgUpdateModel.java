/*
 * Holds an update check result read from JSON: the update flag, path, version and description.
 * toModel returns null for a null input or when any of the four reads throws, so a partly filled
 * model is never returned.
 */
package com.ralvovia.sgframelibrary.model.update;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class SgUpdateModel extends SgModel {
    public int hasUpdate;
    public String path;
    public String version;
    public String description;

    public static SgUpdateModel toModel(JSONObjectProxy jsonObjectProxy) {
        SgUpdateModel model = null;
        if (jsonObjectProxy != null) {
            model = new SgUpdateModel();
            try {
                model.hasUpdate = jsonObjectProxy.getInt("hasUpdate");
                model.path = jsonObjectProxy.getString("path");
                model.version = jsonObjectProxy.getString("version");
                model.description = jsonObjectProxy.getString("description");
            } catch (Exception e) {
                model = null;
            }
        }
        return model;
    }
}
