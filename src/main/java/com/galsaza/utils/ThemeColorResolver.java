/*
 * Formats a colour int as hex text.
 */
package com.galsaza.utils;

public class ThemeColorResolver {

    /** color as an HTML colour: "#RRGGBB". */
    public static String toColorString(int color) {
        // Alpha is dropped: 0xFF336699 gives "#336699".
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
