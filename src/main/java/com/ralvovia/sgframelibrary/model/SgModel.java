/*
 * Base for all models: an error code starting at 0, a description starting empty, and two free
 * parameters.
 */
package com.ralvovia.sgframelibrary.model;

public class SgModel {
    public int error = 0;
    public String dsp = "";

    public Object param1;
    public Object param2;

}
