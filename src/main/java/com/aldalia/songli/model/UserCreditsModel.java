/*
 * Reads the user's integer credits from JSON. A null input, or any exception during the read (not
 * only a JSON one), yields null instead of a model.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * Model：UserCredits
 *
 */
public class UserCreditsModel extends SgModel {
    /** 用户积分 */
    public int credits;


    public static UserCreditsModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }
        UserCreditsModel model = new UserCreditsModel();
        try {
            model.credits = data.getInt("credits");
        } catch (Exception e) {
            model = null;
        }
        return model;
    }

}
