package com.sp.sdk.utils;

/**
 * Hides literals in the code. It is no decoder: the argument is handed back unchanged.
 */
public class Base64Util {

    public static String decode(String str, String charset) {
        return str;
    }
}
