/*
 * Holds one withdrawal record parsed from JSON: a numeric id and state code, plus the state text,
 * time, amount, method, account and payee as strings. toModel needs all eight reads to succeed; a
 * null input or any JSONException gives null.
 */
package com.aldalia.songli.model;

import com.ralvovia.sgframelibrary.json.JSONObjectProxy;
import com.ralvovia.sgframelibrary.model.SgModel;

import org.json.JSONException;

/**
 * Model：WithdrawCashListItem-（提现）记录列表(子项)
 *
 */
public class WithdrawCashListItemModel extends SgModel {
    /**记录id*/
    public int id;

    /**提现状态:0待审核 1已审核【已到账】2已驳回 【已拒绝】*/
    public int state;

    /**状态文本描述*/
    public String stateText;

    /**提现时间*/
    public String addTime;

    /**提现金额*/
    public String balance;

    /**提现方式*/
    public String methodName;

    /**提现账户*/
    public String account;

    /**收款人*/
    public String payee;

    /**
     * Joins the two fields as account(payee). For example, account "A1" and payee "P" give
     * "A1(P)", and a null field prints as "null".
     */
    public String showAccountInfo() {
        return String.format("%s(%s)", account, payee);
    }

    public static WithdrawCashListItemModel toModel(JSONObjectProxy data) {
        if (data == null) {
            return null;
        }

        WithdrawCashListItemModel model = new WithdrawCashListItemModel();
        try {
            model.id = data.getInt("id");

            // The numeric state code is stored alongside stateText. Neither is derived from the
            // other here.
            model.state = data.getInt("state");

            model.stateText = data.getString("stateText");

            model.addTime = data.getString("addTime");

            model.balance = data.getString("balance");

            model.methodName = data.getString("methodName");

            model.account = data.getString("account");

            model.payee = data.getString("payee");

        } catch (JSONException e) {
            model = null;
        }
        return model;
    }
}
