/*
 * Collects adverts in a list that is created on the first add. isEmpty and size treat a list that
 * was never filled as empty with size 0, while getItem indexes the list directly.
 */
package com.ralvovia.sgframelibrary.model.advert;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告集合类
 */
public class SgAdvertListModel extends SgModel {

    private List<SgAdvertModel> _list;

    public void add(SgAdvertModel m) {
        if (_list == null) {
            _list = new ArrayList<>();
        }
        _list.add(m);
    }

    public boolean isEmpty() {
        return _list == null || _list.size() == 0;
    }

    public int size() {
        return isEmpty() ? 0 : _list.size();
    }

    public SgAdvertModel getItem(int index) {
        return _list.get(index);
    }



}
