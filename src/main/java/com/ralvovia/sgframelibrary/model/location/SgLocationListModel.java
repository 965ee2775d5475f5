/*
 * Collects locations in a public list that is created on the first add. isEmpty and size treat a
 * null list as empty, while getItem reads the list directly and expects an index in range.
 */
package com.ralvovia.sgframelibrary.model.location;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市集合类
 */
public class SgLocationListModel extends SgModel {
    public List<SgLocationModel> locationList;

    public void add(SgLocationModel m) {
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        locationList.add(m);
    }

    public boolean isEmpty() {
        return locationList == null || locationList.size() == 0;
    }

    public int size() {
        return isEmpty() ? 0 : locationList.size();
    }

    public SgLocationModel getItem(int index) {
        return locationList.get(index);
    }
}
