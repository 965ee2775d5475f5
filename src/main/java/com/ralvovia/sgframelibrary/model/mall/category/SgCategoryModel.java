/*
 * Parses one category JSON object into a model and recurses into its "childs" array to build the
 * subtree. Each node owns a child list created in the constructor, so childList is never null on a
 * model built here.
 */
package com.ralvovia.sgframelibrary.model.mall.category;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

public class SgCategoryModel extends SgModel {
    public String id;
    public String name;
    public String ename;
    public String mask;
    public String parentId;
    public int displaySort;
    public int weight;
    public int level;

    /**
     * Created eagerly in the constructor, so leaf categories have an empty list rather than null.
     */
    public SgCategoryListModel childList;
    public boolean isSelect;

    public SgCategoryModel(){
        this.childList = new SgCategoryListModel();
    }

    /**
     * Builds a relative image path from the id alone, e.g. id "12" gives "/catalog/12.png".
     */
    public String showImage(){
        return "/catalog/" + id + ".png";
    }

    /**
     * Returns null for null input or when any required field fails to read, so callers get either
     * a fully populated node or nothing.
     */
    public static SgCategoryModel toModel(JSONObjectProxy data){
        if (data == null){
            return null;
        }

        SgCategoryModel model = new SgCategoryModel();
        try {
            // Sets the inherited status fields first; they only reach the caller if parsing
            // completes, because any JSONException returns null instead of the model.
            model.error = 0;
            model.dsp = "成功";

            model.id = data.getString("id");
            model.name = data.getString("name");
            model.ename = data.getString("ename");
            model.mask = data.getString("mask");
            model.parentId = data.getString("parentId");
            model.displaySort = data.getInt("displaySort");
            model.weight = data.getInt("weight");
            model.level = data.getInt("level");

            {
                // An absent or empty array leaves childList empty; a child that parses to null is
                // skipped without failing the parent, but an exception while fetching a child
                // still fails the whole node.
                JSONArrayProxy childs = data.getJSONArrayOrNull("childs");
                if (childs != null && childs.length() > 0){
                    for (int j=0;j < childs.length();j++){
                        JSONObjectProxy child = childs.getJSONObject(j);

                        SgCategoryModel m = toModel(child);
                        if (m != null){
                            model.childList.add(m);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }

        return model;
    }
}
