package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.model.SgModel;

/**
 * Model：UserRegister-注册
 *
 */
public class UserRegisterModel extends SgModel {
}
