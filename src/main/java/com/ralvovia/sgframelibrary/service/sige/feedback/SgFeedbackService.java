/*
 * Submits feedback by posting act 1 to the feedback endpoint; every reply, success or error, is
 * converted by the base class, so act never affects parsing here.
 */
package com.ralvovia.sgframelibrary.service.sige.feedback;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 意见反馈
 */
public class SgFeedbackService extends SgService {

    private static final String API_URL = "/client/User/JsonFeedback.php";

    // 动作
    private int act;

    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {

        return super.toModel(jsonObjectProxy);
    }

    // ////////////////////////////////////////////////////////////////////////
    // 接口

    /**
     * 提交反馈
     */
    public void postFeedback(OnServiceListener listener) {

        // toModel in this class never reads act; the action the server sees comes from the act
        // parameter added below.
        this.act = 1;

        this.addParam("act", "1");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }
}
