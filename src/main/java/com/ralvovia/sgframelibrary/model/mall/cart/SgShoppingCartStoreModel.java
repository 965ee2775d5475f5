/*
 * Groups one store's cart lines and sets or queries their selection in the mode chosen by isEdit.
 * addManifest creates the line list on first use. The other methods except getManifestCount read
 * that list directly, so they expect at least one line to have been added.
 */
package com.ralvovia.sgframelibrary.model.mall.cart;

import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 每家的购物车
 */
public class SgShoppingCartStoreModel extends SgModel {
    public String storeName;
    public int storeId;
    public String storeSubtotal;
    public List<SgShoppingCartManifestModel> manifestList;

    public SgShoppingCartManifestModel addManifest() {
        if (manifestList == null) {
            manifestList = new ArrayList<>();
        }
        SgShoppingCartManifestModel result = new SgShoppingCartManifestModel();
        manifestList.add(result);
        return result;
    }

    public boolean isCheck(boolean isEdit) {
        // Starts true, so a store counts as checked when all its lines are checked or when its
        // list is empty; the first unchecked line ends the scan.
        boolean result = true;
        for (int index = 0; index < manifestList.size(); index++) {
            if (!manifestList.get(index).isCheck(isEdit)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public void setCheck(boolean isCheck, boolean isEdit) {
        for (int index = 0; index < manifestList.size(); index++) {
            manifestList.get(index).setCheck(isCheck, isEdit);
        }
    }

    public int getManifestCount() {
        return manifestList == null ? 0 : manifestList.size();
    }

    public boolean hasCheck(boolean isEdit) {
        boolean result = false;
        for (int index = 0; index < manifestList.size(); index++) {
            if (manifestList.get(index).isCheck(isEdit)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void removeSelectItem(boolean isEdit) {
        int index = 0;
        // The index stays put after a removal because the next line shifts into its slot. For
        // flags [checked, checked, unchecked], index 0 is removed twice, then the unchecked line
        // moves the index to 1 and the loop ends.
        while(index < getManifestCount()) {
            SgShoppingCartManifestModel manifest = manifestList.get(index);
            if (manifest.isCheck(isEdit)) {
                manifestList.remove(index);
            } else {
                index++;
            }
        }
    }
}
