/*
 * Declares no fields or methods of its own beyond those inherited from SgModel.
 */
package com.calrevel.calrevel.model;

import com.ralvovia.sgframelibrary.model.SgModel;

public class UserRegisterModel extends SgModel {

}
