/*
 * Loads the article list and converts its JSON reply. loadList stores act 1 before posting, and
 * toModel reads that field to choose the conversion. A successful act-1 reply goes through
 * toArticleListModel, while an error reply or any other act goes to the base class. An exception
 * while parsing gives null.
 */
package com.ralvovia.sgframelibrary.service.sige.article;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;
import com.ralvovia.sgframelibrary.model.article.SgArticleListModel;
import com.ralvovia.sgframelibrary.service.sige.SgService;
import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;

/**
 * 文章服务
 */
public class SgArticleService extends SgService {

    private static final String API_URL = "/client/User/JsonArticle.php";

    // 动作
    public int act;

    @Override
    public SgModel toModel(JSONObjectProxy jsonObjectProxy) {

        if (jsonObjectProxy == null) {
            return null;
        }

        try {
            // A nonzero error code skips the list parsing so the base class builds the model for
            // the error reply.
            if (jsonObjectProxy.getInt("error") != 0) {

                return super.toModel(jsonObjectProxy);
            }

            switch (act) {
                // 文章列表
                case 1:
                    return toArticleListModel(jsonObjectProxy);
                default:
                    break;
            }
        } catch (Exception e) {
            // 解析错误时返回null
            return null;
        }

        return super.toModel(jsonObjectProxy);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // 业务实现

    // ////////////////////////////////////////////////////////////////////////
    // 文章列表

    /**
     * 加载文章列表
     *
     * @param listener 回调
     */
    public void loadList(OnServiceListener listener) {

        this.act = 1;

        this.addParam("act", "1");
        this.post(SgServiceConfig.baseUrl + API_URL, listener);
    }

    /**
     * 转换文章列表
     *
     * @param jsonObjectProxy json
     *
     * @return 文章列表
     */
    public SgArticleListModel toArticleListModel(JSONObjectProxy jsonObjectProxy) {

        // The list may sit under a data key or at the top level; if the data lookup yields null,
        // null is returned instead of being passed on to SgArticleListModel.toModel.
        if (jsonObjectProxy.has("data")) {

            jsonObjectProxy = jsonObjectProxy.getJSONObjectOrNull("data");
        }

        if (jsonObjectProxy == null) {

            return null;
        }

        return SgArticleListModel.toModel(jsonObjectProxy);
    }
}
