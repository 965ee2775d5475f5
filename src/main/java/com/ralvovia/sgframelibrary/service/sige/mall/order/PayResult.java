/*
 * Splits the result string on semicolons and keeps the values of the resultStatus and result keys.
 * Malformed parts and other keys are skipped, and a null input leaves both fields null.
 */
package com.ralvovia.sgframelibrary.service.sige.mall.order;

/**
 * Alipay result string: resultStatus={..};result={..};memo={..}
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int start = part.indexOf("={");
            int end = part.lastIndexOf("}");
            // Skips a part that has no "={" or whose last "}" comes before it.
            if (start < 0 || end < start) {
                continue;
            }
            String key = part.substring(0, start).trim();
            // Example: "resultStatus={42}" gives start 12 and end 16, so the value is "42".
            String value = part.substring(start + 2, end);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
