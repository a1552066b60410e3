/*
 * Reads the phone's Wi-Fi connection and scales signal strength to a percentage.
 */
package com.galsaza.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.app.WAApplication;

/** The phone's Wi-Fi connection. */
public class NetworkUtils {

    /** The phone's current Wi-Fi connection, as the WifiManager reports it. */
    public static WifiInfo getWifiInfo() {
        WifiManager wifi = (WifiManager) WAApplication.instance.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo();
    }

    /** Signal in dBm as 0..100: -100 dBm and below is 0, -50 dBm and above is 100, linear between. */
    public static int rssiToPercent(int dBm) {
        if (dBm <= -100) {
            return 0;
        }
        if (dBm >= -50) {
            return 100;
        }
        // Two points per dBm above -100: -75 dBm gives 2 * 25 = 50, and -51 gives 98.
        return 2 * (dBm + 100);
    }
}
