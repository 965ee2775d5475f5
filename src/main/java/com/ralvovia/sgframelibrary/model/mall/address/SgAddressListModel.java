/*
 * Collects addresses in a public list that is created on the first add. isEmpty and getCount
 * report the empty state when the list is null or has no entries, while getItem reads the list by
 * position directly.
 */
package com.ralvovia.sgframelibrary.model.mall.address;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;

/**
 * 地址列表
 */
public class SgAddressListModel extends SgModel{
    public ArrayList<SgAddressModel> addressList;

    public void add(SgAddressModel item) {
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        addressList.add(item);
    }

    public boolean isEmpty() {
        return addressList == null || addressList.size() == 0;
    }

    public SgAddressModel getItem(int position) {
        return addressList.get(position);
    }

    public int getCount() {
        return addressList == null || addressList.size() == 0 ? 0 : addressList.size();
    }
}
