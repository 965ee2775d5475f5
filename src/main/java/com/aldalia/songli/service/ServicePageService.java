/*
 * Drives the service page and repair workflow through one endpoint: loading the page, adding a
 * repair, listing repairs, showing details, completing one with an evaluation and showing history.
 * Each request method sets _act and the matching "act" parameter before posting. toModel checks
 * the error code, then picks a converter by _act. Here toModel passes the full envelope on, and
 * each private converter unwraps "data" itself.
 */
package com.aldalia.songli.service;

import com.aldalia.songli.model.RepairDetailsModel;
import com.aldalia.songli.model.RepairHistoryModel;
import com.aldalia.songli.model.RepairListModel;
import com.aldalia.songli.model.ServicePageModel;
import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 服务页面服务类
 */
public class ServicePageService extends SgService {
    private final static String APIURL = "/client/User/JsonServicePage.php";
    private int _act;

    private ServicePageModel toServicePageModel(JSONObjectProxy data){
        // Looks up "data" twice. When the lookup gives null, the envelope itself goes to the
        // converter. The same unwrapping repeats in the three converters below.
        data = data.getJSONObjectOrNull("data") != null ? data.getJSONObjectOrNull("data") : data;
        return ServicePageModel.toModel(data);
    }

    private RepairListModel toRepairListModel(JSONObjectProxy data){
        data = data.getJSONObjectOrNull("data") != null ? data.getJSONObjectOrNull("data") : data;
        return RepairListModel.toModel(data);
    }

    private RepairDetailsModel toRepairDetailsModel(JSONObjectProxy data){
        data = data.getJSONObjectOrNull("data") != null ? data.getJSONObjectOrNull("data") : data;
        return RepairDetailsModel.toModel(data);
    }

    private RepairHistoryModel toRepairHistoryModel(JSONObjectProxy data){
        data = data.getJSONObjectOrNull("data") != null ? data.getJSONObjectOrNull("data") : data;
        return RepairHistoryModel.toModel(data);
    }

    @Override
    public SgModel toModel(JSONObjectProxy data) {

        if (data!=null){
            try {
                // A missing "error" key throws and the catch returns null. A nonzero code is
                // handled by the base parser with the envelope.
                if (data.getInt("error")!=0){
                    return super.toModel(data);
                }

                switch (_act){
                    case 1:
                        return toServicePageModel(data);
                    // Adding a repair, and completing one (24), need no typed model, so the base
                    // parser reads the envelope.
                    case 21:
                        return super.toModel(data);
                    case 22:
                        return toRepairListModel(data);
                    case 23:
                        return toRepairDetailsModel(data);
                    case 24:
                        return super.toModel(data);
                    case 25:
                        return toRepairHistoryModel(data);
                    default:
                        return super.toModel(data);
                }
            } catch (Exception e) {
                // Exceptions from any converter, such as one that cannot read its payload, make
                // toModel return null.
                return null;
            }
        }

        return null;
    }

    /**
     * 加载初始化数据
     * @param l
     */
    public void loadInitData(OnServiceListener l) {
        _act = 1;
        addParam("act", "1");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 添加维修
     * @param l
     */
    public void addRepair(OnServiceListener l) {
        _act = 21;
        addParam("act", "21");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 维修记录列表
     * @param l
     */
    public void repairList(SgService.OnServiceListener l) {
        _act = 22;
        addParam("act", "22");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 维修详情
     * @param l
     */
    public void repairDetails(SgService.OnServiceListener l) {
        _act = 23;
        addParam("act", "23");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 完结维修服务
     * @param l
     */
    public void completeRepairEvaluate(OnServiceListener l) {
        _act = 24;
        addParam("act", "24");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }

    /**
     * 维修历史
     * @param l
     */
    public void repairHistory(OnServiceListener l) {
        _act = 25;
        addParam("act", "25");
        super.post(SgServiceConfig.baseUrl+APIURL, l);
    }
}
