/*
 * Decides from the default locale's language whether names are shown translated.
 */
package com.galsaza.utils;

import java.util.Locale;

public class RegionUtils {

    /** True where the phone's language is not English, so service names are shown translated. */
    public static boolean isLocalizedRegion() {
        // Only the language counts, so en-GB and en-US both give false.
        return !Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }
}
