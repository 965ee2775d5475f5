/*
 * Turns a JSON array of per-store entries into a list of SgPayAndLogisticsSupportModel, which
 * addItem fills lazily. toModel never returns null. A null or empty array yields a model whose
 * mList stays null, and count and isEmpty report that as 0 and true. Array slots that are not
 * objects, and entries that fail to parse, are skipped, so the list can be shorter than the array.
 */
package com.ralvovia.sgframelibrary.model.mall.pay;

import com.ralvovia.sgframelibrary.json.JSONArrayProxy;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述 加载用户下单所需要的数据
 */

public class SgPayAndLogisticsSupportListModel extends SgModel{


    public List<SgPayAndLogisticsSupportModel> mList;

    public void addItem(SgPayAndLogisticsSupportModel item) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.add(item);
    }
    public SgPayAndLogisticsSupportModel getItem(int index){
        return mList!=null && index<mList.size() ? mList.get(index) : null;
    }
    public int count(){
        return mList == null ? 0 : mList.size();
    }

    public boolean isEmpty(){
        return mList == null || mList.size() == 0;
    }
    /**
     * <pre>
     *     JSON解析
     * </pre>
     */
    public static SgPayAndLogisticsSupportListModel toModel(JSONArrayProxy nodes) {
        SgPayAndLogisticsSupportListModel model = new SgPayAndLogisticsSupportListModel();
        // The early exit returns an empty model with mList still null, not null itself.
        if(nodes == null || nodes.length() == 0){
            return model;
        }
        for (int i = 0; i < nodes.length(); i++) {
            JSONObjectProxy data = nodes.getJSONObjectOrNull(i);
            if(data == null){
                continue;
            }
            SgPayAndLogisticsSupportModel m = SgPayAndLogisticsSupportModel.toModel(data);
            if( m!= null){
                model.addItem(m);
            }
        }
        return model;
    }
}
