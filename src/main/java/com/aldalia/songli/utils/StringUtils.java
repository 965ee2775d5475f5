package com.aldalia.songli.utils;

public class StringUtils {

    /**
     * Null, "" and blank text count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * A mainland China mobile number: 11 digits starting with 1, e.g. "13800138000".
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
