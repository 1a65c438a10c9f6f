package com.rentetor.multisdklibrary.sdk.utils;

public class StringUtils {

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
