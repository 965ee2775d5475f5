/*
 * Holds the news-guide block of the service page (title, image path and catalog id) parsed from
 * JSON, and showImage returns the image as an absolute path. A null input, or a JSONException from
 * any of the three reads, yields null.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

/**
 * Model：Service-信息引导区
 *
 */
public class ServiceNewsGuidedModel extends SgModel {
    /**主题*/
    public String title;

    /**主图*/
    public String image;

    /**栏目id*/
    public int catalogId;

    /**
     * The path is converted on every call, so if image changes later the result changes with it.
     */
    public String showImage() {
        return SgServiceConfig.convertPathToAbsolute(image);
    }

    public static ServiceNewsGuidedModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        ServiceNewsGuidedModel model = new ServiceNewsGuidedModel();
        try {
            model.title = data.getString("title");

            model.image = data.getString("image");

            model.catalogId = data.getInt("catalogId");

        } catch (JSONException e) {
            model = null;
        }
        return model;
    }
}
