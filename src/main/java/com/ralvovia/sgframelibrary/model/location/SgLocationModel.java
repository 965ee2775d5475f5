/*
 * Location entry with a numeric id and a name.
 */
package com.ralvovia.sgframelibrary.model.location;

import com.ralvovia.sgframelibrary.model.SgModel;

public class SgLocationModel extends SgModel {
    public int id;
    public String name;
}
