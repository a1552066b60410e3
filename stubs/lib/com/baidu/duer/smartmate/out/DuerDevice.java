// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.out;

import android.content.Context;

import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/** A DuerOS speaker found on the LAN: its address and the client id it announced. */
public class DuerDevice {
    final String ip;
    final String clientId;
    private final List<IConnectionListener> listeners = new ArrayList<>();
    private int maxReconnectTimes;
    private ControllerManager controllerManager;
    private boolean verified;

    public DuerDevice(String ip, String clientId) {
        this.ip = ip;
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setMaxReconnectTimes(int times) {
        maxReconnectTimes = times;
    }

    /** Connects (tries again up to the reconnect times); the listener hears the outcome. */
    public void connect(Context context, IConnectionListener listener) {
        listeners.add(listener);
        tryConnect(maxReconnectTimes);
    }

    private void tryConnect(final int retriesLeft) {
        send("getDuerosAccount", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                controllerManager = new ControllerManager(DuerDevice.this);
                for (IConnectionListener l : new ArrayList<>(listeners)) {
                    l.onConnected();
                    l.onLocalConnected();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (retriesLeft > 0) {
                    tryConnect(retriesLeft - 1);
                } else {
                    for (IConnectionListener l : new ArrayList<>(listeners)) {
                        l.onConnectionFailed();
                    }
                }
            }
        });
    }

    /** The app has checked the connected device. */
    public void setVerifySucc() {
        verified = true;
    }

    public boolean isVerified() {
        return verified;
    }

    /** The controller of a connected device, or null. */
    public ControllerManager getControllerManager() {
        return controllerManager;
    }

    public void unregisterConnectionListener(IConnectionListener listener) {
        listeners.remove(listener);
    }

    /** Sends command to the speaker (its HTTP API). */
    public void send(String command, ResponseCallback callback) {
        HttpRequests.get("http://" + ip + "/httpapi.asp?command=" + command, callback);
    }

    @Override
    public String toString() {
        return clientId + "@" + ip;
    }
}
