/*
 * Derives a stable UPnP UDN for this phone.
 */
package com.galsaza.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtils {

    /** The phone's own UPnP UDN, made from its Android id. */
    public static String getUdn(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // nameUUIDFromBytes gives the same name-based UUID for the same id on every call; a null
        // id is turned into the text "null" first.
        return "uuid:" + UUID.nameUUIDFromBytes(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
    }
}
