/*
 * Singleton that answers group questions by reading DeviceManager2 on each call; it keeps no state
 * of its own.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/** Group views of the registered speakers (DeviceManager2). */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    public DeviceItem getDevice(String uuid) {
        return DeviceManager2.getInstance().findDevice(uuid);
    }

    /** The slaves of the master with this uuid, in the order they were registered. */
    public List<DeviceItem> getSlaves(String masterUuid) {
        List<DeviceItem> slaves = new ArrayList<>();
        for (DeviceItem item : DeviceManager2.getInstance().getDevices()) {
            // A device counts only if its role is exactly "slave" and its masterId matches.
            // masterUuid must not be null. The loop runs over a snapshot copy, so registrations
            // made meanwhile do not disturb it.
            if ("slave".equals(item.role) && masterUuid.equals(item.masterId)) {
                slaves.add(item);
            }
        }
        return slaves;
    }
}
