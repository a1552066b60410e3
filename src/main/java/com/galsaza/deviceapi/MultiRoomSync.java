/*
 * Talks to a group's master speaker through PlaybackController commands. loadSlaves turns the
 * master's slave_list JSON into DeviceItem entries registered with DeviceManager2 and then always
 * runs done. syncSlaveVolume sends a volume change for one slave to the master rather than to the
 * slave.
 */
package com.galsaza.deviceapi;

import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager2;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/** A group's slaves as their master reports them, and their volume set through the master. */
public class MultiRoomSync {

    /** Sets a slave's volume: the master passes multiroom:SlaveVolume:<slave ip>:<volume> on. */
    public static void syncSlaveVolume(DeviceItem master, DeviceItem slave, int volume) {
        // No callback is passed, so the master's reply and any failure are ignored.
        PlaybackController.send(master.ip, "multiroom:SlaveVolume:" + slave.ip + ":" + volume, null);
    }

    /** Registers the master's slaves (role "slave", masterId, volume) with DeviceManager2. */
    public static void loadSlaves(final DeviceItem master, final Runnable done) {
        PlaybackController.send(master.ip, "multiroom:getSlaveList", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // ip and uuid are required, because getString throws when either is missing;
                    // name and volume fall back to "" and 0. A bad entry stops the loop, and the
                    // slaves added before it stay registered.
                    JSONArray list = new JSONObject(((HttpResponse) object).content).getJSONArray("slave_list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.getJSONObject(i);
                        DeviceItem slave = new DeviceItem();
                        slave.ip = o.getString("ip");
                        slave.uuid = o.getString("uuid");
                        slave.name = o.optString("name");
                        slave.alias = slave.name;
                        slave.role = "slave";
                        // Each slave points back at its master by uuid and starts with the volume
                        // the master reported.
                        slave.masterId = master.uuid;
                        slave.playerStatus.setVolume(o.optInt("volume"));
                        DeviceManager2.getInstance().addDevice(slave);
                    }
                } catch (Exception e) {
                    AppLog.error("MultiRoomSync", "bad slave list from " + master.ip + ": " + e);
                }
                // done runs after a parsed reply, after an unparseable one and on network failure,
                // so the caller always continues.
                done.run();
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.error("MultiRoomSync", master.ip + " getSlaveList: " + e);
                done.run();
            }
        });
    }
}
