/*
 * Holds what a speaker reports in its getStatusEx JSON. parse builds one from the raw text, with
 * uuid as the only required key.
 */
package com.galsaza.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A speaker's answer to getStatusEx.
 */
public class DeviceStatus implements Serializable {
    public String uuid;
    public String deviceName;
    public String groupName;
    public String ssid;
    public String essid;
    public String language;
    public String firmware;
    public String mac;
    public int rssi;
    public boolean grouped;
    public String masterUuid;
    public String masterIp;
    /** The speaker's voice assistant: "alexa", "dueros" or "" for none. */
    public String assistant;
    public int samplingRate;
    public int bitDepth;
    public int audioQuality;
    public String streamInfo;
    /** The Xiaodu (DuerOS) link state; blank when the speaker has none. */
    public String xiaoDuState;
    /** Alexa tags of the speaker's brand; a tag enables all Alexa controls. */
    public String primaryTag;
    public String secondaryTag;

    /**
     * Throws when content is not a JSON object or lacks "uuid". Any other missing key gives "" for
     * strings and 0 for ints, so the string fields are never null after parse.
     */
    public static DeviceStatus parse(String content) throws Exception {
        JSONObject o = new JSONObject(content);
        DeviceStatus s = new DeviceStatus();
        s.uuid = o.getString("uuid");
        // Keys are case-sensitive as the speaker sends them: "DeviceName", "GroupName", "MAC" and
        // "RSSI" differ in case from the rest.
        s.deviceName = o.optString("DeviceName");
        s.groupName = o.optString("GroupName");
        s.ssid = o.optString("ssid");
        s.essid = o.optString("essid");
        s.language = o.optString("language");
        s.firmware = o.optString("firmware");
        s.mac = o.optString("MAC");
        s.rssi = o.optInt("RSSI");
        // Only "1" means grouped, whether sent as a string or the number 1 (optString renders it
        // "1"); "0", "true" or a missing key gives false.
        s.grouped = "1".equals(o.optString("group"));
        s.masterUuid = o.optString("master_uuid");
        s.masterIp = o.optString("master_ip");
        s.assistant = o.optString("assistant");
        s.samplingRate = o.optInt("samplingRate");
        s.bitDepth = o.optInt("bitDepth");
        s.audioQuality = o.optInt("audioQuality");
        s.streamInfo = o.optString("streamInfo");
        // Read from the key "xiaodu".
        s.xiaoDuState = o.optString("xiaodu");
        s.primaryTag = o.optString("primaryTag");
        s.secondaryTag = o.optString("secondaryTag");
        return s;
    }
}
