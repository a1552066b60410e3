/*
 * Holds a speaker's connection and identity fields, all mutable and public. fromStatus builds one
 * from a parsed DeviceStatus. playerStatus starts as an empty PlayerStatus, so it is never null on
 * a new item.
 */
package com.galsaza.model;

import com.galsaza.model.iheartradio.UserInfo;

import java.io.Serializable;

/**
 * A speaker on the network: its address (host or host:port), identity and last known state.
 */
public class DeviceItem implements Serializable {
    /**
     * Used as given as the target of commands, e.g. by PlaybackController.send.
     */
    public String ip;
    public String uuid;
    public String name;
    /** The name the user gave the speaker; blank where none. */
    public String alias = "";
    public String originalName;
    /** "master" or "slave". */
    public String role = "master";
    public String masterId;
    public DeviceStatus status;
    public PlayerStatus playerStatus = new PlayerStatus();
    /** The iHeartRadio account the speaker keeps, once asked (IHeartRadioUserRequest). */
    public UserInfo iHeartRadioUser;

    /**
     * name and originalName both take deviceName, and alias takes groupName. A grouped status
     * makes the item a slave of masterUuid; playerStatus stays fresh.
     */
    public static DeviceItem fromStatus(String address, DeviceStatus status) {
        DeviceItem item = new DeviceItem();
        item.ip = address;
        item.uuid = status.uuid;
        item.name = status.deviceName;
        item.alias = status.groupName;
        item.originalName = status.deviceName;
        item.role = status.grouped ? "slave" : "master";
        item.masterId = status.masterUuid;
        item.status = status;
        return item;
    }
}
