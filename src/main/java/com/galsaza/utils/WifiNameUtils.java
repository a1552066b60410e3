/*
 * Turns an SSID into the text shown to the user.
 */
package com.galsaza.utils;

public class WifiNameUtils {

    /** The name shown for an SSID: without the quotes Android puts around it; "" for none. */
    public static String getDisplayName(String ssid) {
        if (ssid == null) {
            return "";
        }
        // length > 1 keeps a lone quote from being cut: "\"Home\"" gives "Home", while "\"" stays
        // as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
