/*
 * Blank test that treats whitespace-only text as empty.
 */
package com.galsaza.utils;

public class StringUtils {

    /** True for null, "" and text of spaces only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
