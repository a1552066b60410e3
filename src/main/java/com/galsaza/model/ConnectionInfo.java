/*
 * Immutable pair: both fields are final and set once in the constructor.
 */
package com.galsaza.model;

/** The speaker a setup page hands on, and how it was reached ("upnp"). */
public class ConnectionInfo {
    public final String type;
    public final DeviceItem device;

    public ConnectionInfo(String type, DeviceItem device) {
        this.type = type;
        this.device = device;
    }
}
