/*
 * Wraps a list of SgProductListItemModel that is created on the first add, so a model with no
 * items behaves as empty rather than null. addList appends another model's items in their order.
 */
package com.ralvovia.sgframelibrary.model.mall.product;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class SgProductListModel extends SgModel {
    private List<SgProductListItemModel> mList;

    public boolean isEmpty(){
        return mList == null || mList.size() == 0;
    }

    public int size(){
        return isEmpty() ? 0 : mList.size();
    }

    /**
     * pos must be within 0..size()-1. An empty model returns null instead of indexing.
     */
    public SgProductListItemModel getItem(int pos){
        return isEmpty() ? null : mList.get(pos);
    }

    public void add(SgProductListItemModel item){
        if(mList == null){
            mList = new ArrayList<>();
        }
        mList.add(item);
    }

    /**
     * Empties the list but keeps the instance, so later add calls reuse it.
     */
    public void clear(){
        if(mList != null){
            mList.clear();
        }
    }

    public void addList(SgProductListModel listModel){
        if(listModel != null && listModel.size() != 0){
            for(int i = 0; i < listModel.size(); i++){
                add(listModel.getItem(i));
            }
        }
    }

}
