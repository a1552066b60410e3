package com.galsaza.app;

import android.app.Application;

import com.galsaza.model.DeviceItem;

public class WAApplication extends Application {
    public static WAApplication instance;

    /** The speaker that the screens show and control. */
    public DeviceItem currentDevice;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** An SSID as compared between phone and speaker: without quotes and outer spaces. */
    public static String normalizeName(String name) {
        if (name == null) {
            return "";
        }
        return name.replace("\"", "").trim();
    }
}
