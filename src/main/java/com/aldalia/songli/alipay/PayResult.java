package com.aldalia.songli.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the string PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * The text between the braces after "key=", or null when the key is absent.
     */
    private static String getValue(String rawResult, String key) {
        if (rawResult == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("(^|;)\\s*" + key + "=\\{(.*?)\\}\\s*(?=;|$)").matcher(rawResult);
        return matcher.find() ? matcher.group(2) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
