/*
 * Collects parsed order rows into a lazily created list and lets pages be merged with addList.
 * toModel reads a "nodes" array, keeps each row that parses and silently drops the rest.
 */
package com.ralvovia.sgframelibrary.model.mall.order;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

public class SgOrderListModel extends SgModel {
    /**
     * toModel never sets page, maxPage or recordCount, so they stay 0 unless assigned elsewhere.
     */
    public int page;
    public int maxPage;
    public int recordCount;
    public List<SgOrderListItemModel> orderList;

    public int getCount(){
        return orderList == null ? 0 : orderList.size();
    }
    public boolean isEmpty(){
        return orderList == null || orderList.size() == 0;
    }
    /**
     * Null only when the list is empty; otherwise pos is passed straight to List.get without a
     * bounds check.
     */
    public SgOrderListItemModel getItem(int pos){
        return isEmpty() ? null : orderList.get(pos);
    }

    public void addItem(SgOrderListItemModel model){
        if (orderList == null){
            orderList = new ArrayList<>();
        }

        orderList.add(model);
    }

    /**
     * Keeps the list non-null afterwards, so later reads see an empty list rather than null.
     */
    public void clear(){
        if (orderList == null){
            orderList = new ArrayList<>();
        }else{
            orderList.clear();
        }
    }

    /**
     * Appends the other model's rows in order after existing ones; a null or empty model changes
     * nothing.
     */
    public void addList(SgOrderListModel model){
        if (model == null || model.getCount() == 0){
            return;
        }

        for (int i = 0;i < model.getCount();i++){
            SgOrderListItemModel m = model.getItem(i);

            addItem(m);
        }
    }

    /**
     * Not wrapped in a try block, so exceptions other than the per-row JSONException handled
     * inside SgOrderListItemModel.toModel reach the caller.
     */
    public static SgOrderListModel toModel(JSONObjectProxy data){
        SgOrderListModel model = new SgOrderListModel();
        JSONArrayProxy nodes = data.getJSONArrayOrNull("nodes");

        // A missing or empty array gives an empty model, never null.
        if (nodes == null || nodes.length() == 0){
            return model;
        }

        for (int i = 0;i < nodes.length();i++){
            SgOrderListItemModel m = SgOrderListItemModel.toModel(nodes.getJSONObjectOrNull(i));

            if (m != null){
                model.addItem(m);
            }
        }

        return model;
    }
    
}
