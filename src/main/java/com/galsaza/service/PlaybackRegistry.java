/*
 * Caches one PlaybackController per uuid, creating each one lazily from the device that
 * DeviceManager2 holds at the time of the call.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.HashMap;
import java.util.Map;

/** One PlaybackController per registered speaker, by uuid. */
public class PlaybackRegistry {
    private static final PlaybackRegistry instance = new PlaybackRegistry();
    private final Map<String, PlaybackController> controllers = new HashMap<>();

    public static PlaybackRegistry getInstance() {
        return instance;
    }

    /** The controller of the speaker registered under uuid, or null when there is none. */
    public synchronized PlaybackController getController(String uuid) {
        DeviceItem device = DeviceManager2.getInstance().findDevice(uuid);
        // An unregistered or null uuid gives null and leaves the cache unchanged.
        if (device == null) {
            return null;
        }
        PlaybackController controller = controllers.get(uuid);
        // The device is compared by identity. If the uuid was added again with a new DeviceItem, a
        // new controller replaces the old one, so that commands use the current ip.
        if (controller == null || controller.device != device) {
            controller = new PlaybackController(device);
            controllers.put(uuid, controller);
        }
        return controller;
    }
}
