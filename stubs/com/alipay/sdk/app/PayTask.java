// Stand-in for the Alipay SDK com.alipay.sdk.app.PayTask; answers unpaid unless a test sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String answer = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }

    /** For tests only. */
    public static void setAnswer(String result) {
        answer = result;
    }
}
