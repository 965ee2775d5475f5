/*
 * Parses the user's credits count from a JSON object into a model, and returns null for null
 * input.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

public class UserCreditsModel extends SgModel {

    /**
     * 用户积分
     */
    public int credits;


    public static UserCreditsModel toModel(JSONObjectProxy data) {
        UserCreditsModel userCreditsModel;
        if (data == null) {
            userCreditsModel = null;
        } else {
            userCreditsModel = new UserCreditsModel();
            // Any exception while reading credits, not only a JSON one, gives null rather than a
            // model with zero credits.
            try{
                userCreditsModel.credits = data.getInt("credits");
            }catch (Exception e){
                userCreditsModel = null;
            }
        }
        return userCreditsModel;
    }

}
