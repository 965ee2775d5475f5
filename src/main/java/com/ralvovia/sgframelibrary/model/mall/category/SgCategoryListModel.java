/*
 * Holds a category tree level as a lazily created list of category models and tracks which entry
 * is selected. Selection lives in each item's own isSelect flag, so selectItem writes the flags
 * and getSelectItem reads them back.
 */
package com.ralvovia.sgframelibrary.model.mall.category;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class SgCategoryListModel extends SgModel {
    /**
     * Stays null until the first add, so every reader goes through isEmpty or getCount instead of
     * touching the list directly.
     */
    private List<SgCategoryModel> mCategoryList;

    public boolean  isEmpty(){
        return mCategoryList == null || mCategoryList.size() == 0;
    }
    public int getCount(){
        if (isEmpty()){
            return 0;
        }
        return mCategoryList.size();
    }
    /**
     * Positions at or past the count, including any position on an empty or never-filled list,
     * give null rather than an exception.
     */
    public SgCategoryModel getItem(int pos){
       if (pos >= getCount()){
           return null;
       }

       return mCategoryList.get(pos);
    }

    public SgCategoryModel add(SgCategoryModel model){
        if (mCategoryList == null){
            mCategoryList = new ArrayList<>();
        }

        mCategoryList.add(model);

        return model;
    }

    /**
     * Returns the first item whose flag is set, or null when none is set or the list is empty.
     */
    public SgCategoryModel getSelectItem(){
        if (!isEmpty()){
            for (int i = 0;i<mCategoryList.size();i++){
                if (mCategoryList.get(i).isSelect){
                    return mCategoryList.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Matches by reference, not equals: the identical instance gets true and every other item gets
     * false, so passing an object not in the list clears all selections.
     */
    public void selectItem(SgCategoryModel model){
        if (!isEmpty()){
            for (int i = 0;i<mCategoryList.size();i++){
                if (mCategoryList.get(i) == model){
                    mCategoryList.get(i).isSelect = true;
                }else{
                    mCategoryList.get(i).isSelect = false;
                }
            }
        }
    }

}
