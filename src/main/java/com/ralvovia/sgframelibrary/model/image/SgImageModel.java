/*
 * Pairs a small and a big image path, both set only through the constructor.
 */
package com.ralvovia.sgframelibrary.model.image;

import com.ralvovia.sgframelibrary.model.SgModel;

public class SgImageModel extends SgModel {
    public SgImageModel(String small, String big) {
        this.small = small;
        this.big = big;
    }

    public String small;
    public String big;

}
