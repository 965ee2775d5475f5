/*
 * Holds one advert's id, title, image and link; toModel fills them from JSON.
 */
package com.ralvovia.sgframelibrary.model.advert;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

public class SgAdvertModel extends SgModel {

    public int advertId;
    public String advertTitle;
    public String advertImage;
    public String advertLink;

    public static SgAdvertModel toModel(JSONObjectProxy jsonData) {
        SgAdvertModel result = new SgAdvertModel();
        try {
            result.advertId = jsonData.getInt("id");
            result.advertTitle = jsonData.getString("title");
            result.advertImage = jsonData.getString("image");
            result.advertLink = jsonData.getString("link");

        } catch (JSONException e) {
            // If reading any of the four keys fails, the half-filled advert is discarded and null
            // is returned.
            result = null;
        }
        return result;
    }
}
