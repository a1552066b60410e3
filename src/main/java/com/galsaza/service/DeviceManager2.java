/*
 * Synchronized singleton registry of speakers, keyed by uuid and kept in the order they were first
 * registered.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The speakers the app knows, by uuid.
 */
public class DeviceManager2 {
    private static final DeviceManager2 instance = new DeviceManager2();
    private final Map<String, DeviceItem> devices = new LinkedHashMap<>();

    public static DeviceManager2 getInstance() {
        return instance;
    }

    public synchronized void addDevice(DeviceItem item) {
        // Adding a uuid again replaces the item but keeps its original position in the
        // LinkedHashMap.
        devices.put(item.uuid, item);
    }

    public synchronized List<DeviceItem> getDevices() {
        // Returns a snapshot list, so callers can iterate it while other threads register devices.
        return new ArrayList<>(devices.values());
    }

    public synchronized DeviceItem findDevice(String uuid) {
        // A null uuid gives null without touching the map.
        return uuid == null ? null : devices.get(uuid);
    }
}
