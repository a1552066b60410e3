/*
 * Singleton that keeps the session of the last vTuner login and reads the MAC address from the
 * application's current device on each call.
 */
package com.galsaza.model.vtuner;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/** The vTuner account of the current speaker: vTuner knows a speaker by its MAC address. */
public class VTunerAccount {
    private static final VTunerAccount instance = new VTunerAccount();
    /** The session of the last login. */
    public String sessionId = "";

    public static VTunerAccount getInstance() {
        return instance;
    }

    public String getMacAddress() {
        DeviceItem device = WAApplication.instance.currentDevice;
        // An absent device or status gives an empty string rather than null.
        return device == null || device.status == null ? "" : device.status.mac;
    }
}
