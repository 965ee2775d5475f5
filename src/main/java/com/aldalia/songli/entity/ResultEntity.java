/*
 * Wraps the outer result of each call, with error as the code and dsp as the message. isSuccess is
 * true when error equals "0". getError acts on dsp: the exact text 未登录 clears the stored session
 * and opens LoginActivity, and any other text is shown as a toast; both paths return dsp.
 */
package com.aldalia.songli.entity;

import android.content.Context;
import android.content.Intent;

import com.aldalia.songli.activity.LoginActivity;
import com.aldalia.songli.common.MyApp;
import com.aldalia.songli.utils.ToastUtils;

import java.io.Serializable;

/**
 * 每次接口返回数据都会含有的最外层数据
 * 里面的error字段表示操作结果。0:表示操作成功；非零表示失败。
 * 里面的dsp字段表示如果失败对返回结果的描述，方便调试时使用。
 */
public class ResultEntity implements Serializable {
    public String error;
    public String dsp;
    private Context mContext;
    public Boolean isSuccess() {
        return error.equals("0");
    }
    public String getError(){
        // mContext is set here because ClearAndLogin starts the activity with it, so ClearAndLogin
        // has to run after this line.
        mContext = MyApp.getContext();
        switch (dsp) {
            case "未登录":
                ClearAndLogin();
                break;

            default:
                showShortToast(dsp);
                break;
        }
        return dsp;
    }
    public String getErrorCode() {
            return error;
    }
    private void ClearAndLogin(){
        MyApp myApp = (MyApp) MyApp.getContext().getApplicationContext();
        myApp.setToken("");
        myApp.setUserPhone("");
        myApp.setUserHead("");
        myApp.setUserId(-1);
        myApp.setUserName("");
        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK lets the activity start from a non-Activity context, and EXCLUDE_FROM_RECENTS
        // keeps the login task out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }
    protected void showShortToast(String msg) {
        ToastUtils.showShortImageToast(msg);
    }
}
