/*
 * Represents one article parsed from JSON, with up to three image paths. toModel fills each field
 * from the JSON key of the same name. The display helpers turn stored paths into absolute ones
 * through SgServiceConfig.convertPathToAbsolute. The image helpers count only non-empty image
 * fields as present, so callers can loop from 0 to the count and fetch each image by position.
 */
package com.ralvovia.sgframelibrary.model.article;

import android.text.TextUtils;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

import org.json.JSONException;

public class SgArticleItemModel extends SgModel{


    public int id;
    public String title;
    public String source;
    public String author;
    public String url;
    public String summary;
    public String image1;
    public String image2;
    public String image3;
    public String addtime;


    /**
     * Returns the absolute path of the index-th non-empty image among image1, image2 and image3,
     * and an empty string for any other index.
     */
    public String getImageCount(int index) {
        String result = "";
        // Images are checked in field order, and index counts down only on non-empty entries. A
        // negative index, or one past the last present image, therefore matches nothing and leaves
        // the empty string.
        for (String image : new String[]{image1, image2, image3}) {
            if (!TextUtils.isEmpty(image)) {
                if (index == 0) {
                    result = SgServiceConfig.convertPathToAbsolute(image);
                    break;
                }
                index--;
            }
        }
        return result;
    }

    /**
     * Counts non-empty fields independently, so with image2 empty and image3 set the count is 2,
     * and index 1 maps to image3.
     */
    public int getImageCount() {
        int count = 0;
        if (!TextUtils.isEmpty(image1)) {
            count++;
        }

        if (!TextUtils.isEmpty(image2)) {
            count++;
        }

        if (!TextUtils.isEmpty(image3)) {
            count++;
        }
        return count;
    }

    /**
     * Returns url after the same absolute-path conversion that is applied to the images.
     */
    public String showUrl() {
        return SgServiceConfig.convertPathToAbsolute(url);
    }

    /**
     * A null input returns null. If reading any key fails, the half-filled model is discarded and
     * null is returned.
     */
    static public SgArticleItemModel toModel(JSONObjectProxy jsonData) {
        SgArticleItemModel result = null;
        if (jsonData != null) {
            result = new SgArticleItemModel();
            try {
                result.id = jsonData.getInt("id");
                result.title = jsonData.getString("title");
                result.source = jsonData.getString("source");
                result.author = jsonData.getString("author");
                result.url = jsonData.getString("url");
                result.summary = jsonData.getString("summary");
                result.image1 = jsonData.getString("image1");
                result.image2 = jsonData.getString("image2");
                result.image3 = jsonData.getString("image3");
                result.addtime = jsonData.getString("addtime");

            } catch (JSONException e) {
                result = null;
            }
        }
        return result;
    }


}
