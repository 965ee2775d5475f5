/*
 * Top of the cart tree: a cart holds stores, and each store holds product lines. Selection calls
 * travel down through the stores to each line. Queries such as hasCheck and getSelectList walk the
 * same tree in the one mode chosen by isEdit. rebuild prunes the tree by dropping lines checked in
 * edit mode and then any store left with no lines.
 */
package com.ralvovia.sgframelibrary.model.mall.cart;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表
 */
public class SgShoppingCartModel extends SgModel implements Serializable {
    public String total;
    public String freight;
    public String payment;

    public int page;
    public int maxPage;
    public int recordCount;

    public List<SgShoppingCartStoreModel> storeList;

    public SgShoppingCartStoreModel addStore() {
        // A store is added empty and the caller fills it with addManifest. The methods here that
        // walk a store's lines read manifestList without a null check, so they expect addManifest
        // to have been called on every store.
        if(storeList == null) {
            storeList = new ArrayList<>();
        }
        SgShoppingCartStoreModel result = new SgShoppingCartStoreModel();
        storeList.add(result);
        return result;
    }

    public void setCheck(boolean isCheck, boolean isEdit) {
        if (storeList != null) {
            for (int index = 0; index < storeList.size(); index++) {
                storeList.get(index).setCheck(isCheck, isEdit);
            }
        }
    }

    public boolean hasCheck(boolean isEdit) {
        boolean result = false;
        if (storeList != null) {

            for (int index = 0; index < storeList.size(); index++) {
                if (storeList.get(index).hasCheck(isEdit)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public List<SgShoppingCartManifestModel> getSelectList(boolean isEdit) {

        // Returns null, not an empty list, when there are no stores or no line is checked in the
        // given mode, because the list is created only on the first match.
        List<SgShoppingCartManifestModel> result = null;
        if (storeList == null) {
            result = null;
        } else {
            for (int index = 0; index < storeList.size(); index++) {
                SgShoppingCartStoreModel store = storeList.get(index);
                for (int j = 0; j < store.manifestList.size(); j++) {
                    if (store.manifestList.get(j).isCheck(isEdit)) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(store.manifestList.get(j));
                    }
                }
            }
        }
        return result;
    }

    public List<SgShoppingCartManifestModel> getManifestList() {
        List<SgShoppingCartManifestModel> result = null;
        if (storeList == null) {
            result = null;
        } else {
            // Unlike getSelectList, a cart with stores but no lines gives an empty list; only a
            // null store list gives null.
            result = new ArrayList<>();
            for (int index = 0; index < storeList.size(); index++) {
                SgShoppingCartStoreModel store = storeList.get(index);
                for (int j = 0; j < store.manifestList.size(); j++) {
                    result.add(store.manifestList.get(j));
                }
            }
        }
        return result;
    }

    /**
     * Sums quantities, not lines: lines with quantities 2 and 3 give 5, and a null list gives 0.
     */
    public static int getManifestsProductCount(List<SgShoppingCartManifestModel>list) {
        int result = 0;
        if (list == null) {
            result = 0;
        } else {
            for (int i = 0; i < list.size(); i++) {
                result+=list.get(i).quantity;
            }
        }
        return result;
    }


    public int getStoreCount() {
        return storeList == null ? 0 : storeList.size();
    }

    public void rebuild() {

        // First pass removes, from every store, each line that is checked in edit mode.
        for (int i = 0; i < storeList.size(); i++) {
            SgShoppingCartStoreModel s = storeList.get(i);
            for (int j = 0; j < s.manifestList.size(); j++) {
                s.removeSelectItem(true);
            }
        }

        int index = 0;
        // Second pass removes stores left with no lines. The index advances only when nothing is
        // removed, because remove shifts the next store into the current slot. With stores [empty,
        // empty, full], both empty stores are removed at index 0, and the loop ends after the full
        // store.
        while(index < getStoreCount()) {
            SgShoppingCartStoreModel store = storeList.get(index);
            if (store.getManifestCount() == 0) {
                storeList.remove(index);
            } else {
                index++;
            }
        }
    }

}
