/*
 * Reads a single integer "state" from JSON into a model and never returns null: null input or any
 * parsing failure yields state 0.
 */
package com.ralvovia.sgframelibrary.model.mall.favorite;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class SgFavoriteStateModel extends SgModel {
    public int state;

    public static SgFavoriteStateModel toModel(JSONObjectProxy data){
        SgFavoriteStateModel model = new SgFavoriteStateModel();
        if (data == null){
            model.state = 0;
        }else{
            try {
                model.state = data.getInt("state");
            } catch (Exception e) {
                model.state = 0;
            }
        }

        return model;
    }
}
