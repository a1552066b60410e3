/*
 * Compares two strings by their pinyin forms.
 */
package com.galsaza.utils.pinyin;

/** Orders names by their pinyin letters, ignoring case, so Chinese names sort among Latin ones. */
public class StringComparator {

    public static int compare(String lhs, String rhs) {
        // Readings run together with no separator, so "北京" compares as "beijing" and sorts before
        // "Chicago".
        return PinyinConverter.convert(lhs, "").compareToIgnoreCase(PinyinConverter.convert(rhs, ""));
    }
}
