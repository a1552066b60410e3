// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.Context;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager2;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Finds the DuerOS speakers on the LAN (the speakers the phone sees): each announces its client id. */
public class DuerlinkDiscoveryManager {
    private int run;

    public DuerlinkDiscoveryManager(Context context) {
    }

    public void startLanDiscovery(final IDuerlinkLanDiscoveryListener listener) {
        final int thisRun = ++run;
        final List<DeviceItem> speakers = DeviceManager2.getInstance().getDevices();
        final List<DuerDevice> found = new ArrayList<>();
        final int[] answered = {0};
        if (speakers.isEmpty()) {
            listener.onDiscoveryFail(new DuerlinkError("no device on the LAN"));
        }
        for (final DeviceItem speaker : speakers) {
            new DuerDevice(speaker.ip, "").send("getDuerosAccount", new ResponseCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        String clientId = new JSONObject(((HttpResponse) object).content).getString("clientId");
                        DuerDevice device = new DuerDevice(speaker.ip, clientId);
                        found.add(device);
                        if (thisRun == run) {
                            listener.onDiscovery(device);
                        }
                    } catch (Exception e) {
                        // not a DuerOS speaker
                    }
                    onFailure(null);
                }

                @Override
                public void onFailure(Exception e) {
                    if (++answered[0] == speakers.size() && thisRun == run) {
                        if (found.isEmpty()) {
                            listener.onDiscoveryFail(new DuerlinkError("no DuerOS device"));
                        } else {
                            listener.onDiscoveryComplete(found);
                        }
                    }
                }
            });
        }
    }

    /** Answers still coming in are no longer reported. */
    public void stopLanDiscovery() {
        run++;
    }
}
