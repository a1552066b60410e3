/*
 * Sends multiroom and diagnostic queries to a device's httpapi.asp through the shared
 * RequestQueue. The three query methods report only by logging through AppLog: each turns a
 * missing response into onFailure, which calls the base handler and logs the exception. ungroup
 * instead forwards the caller's ResponseCallback, so its result reaches the caller.
 */
package com.galsaza.deviceapi;

import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.RequestQueue;
import com.galsaza.utils.http.ResponseCallback;

public class MultiroomApi {

    /**
     * Declares no methods.
     */
    public interface RequestCallback {

    }

    /**
     * On success, logs the reply text of multiroom:getSlaveList; nothing is parsed or returned.
     */
    public static void getSlaveList(final String ip, RequestCallback callback)
    {
        AppLog.info("MUZO-UI", ip + " getSlaveList " + ip);

        String url = "http://" + ip + "/httpapi.asp?command=multiroom:getSlaveList";

        HttpRequests.get(RequestQueue.getInstance(), url,
            new ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The base ResponseCallback handler runs first, then the null checks; a null
                    // goes through onFailure, which logs it.
                    super.onSuccess(o);
                    if (o == null) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    HttpResponse hr = (HttpResponse) o;
                    if (hr == null) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    AppLog.info("MUZO-UI", ip + " getSlaveList onSuccess-content: " + hr.content);
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    AppLog.info("MUZO-UI", ip + " getSlaveList onFailure" + e);
                }
            });
    }

    /**
     * Same pattern for getStatusEx: the raw status text is logged, not parsed into a DeviceStatus.
     */
    public static void getStatusEx(final String ip, RequestCallback callback)
    {
        AppLog.info("MUZO-UI", ip + " getStatusEx " + ip);

        String url = "http://" + ip + "/httpapi.asp?command=getStatusEx";

        HttpRequests.get(RequestQueue.getInstance(), url,
            new ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    // A null reply is routed to onFailure after the base handler has run.
                    super.onSuccess(o);
                    if (o == null) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    HttpResponse hr = (HttpResponse) o;
                    if (hr == null) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    AppLog.info("MUZO-UI", ip + " getStatusEx onSuccess-content: " + hr.content);
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    AppLog.info("MUZO-UI", ip + " getStatusEx onFailure" + e);
                }
            });
    }

    /**
     * On success only the null checks run and nothing is logged; failures are logged with the
     * exception.
     */
    public static void getDebugInfo(final String ip, RequestCallback callback)
    {
        AppLog.info("MUZO-UI", ip + " getDebugInfo " + ip);

        String url = "http://" + ip + "/httpapi.asp?command=getDebugInfo";

        HttpRequests.get(RequestQueue.getInstance(), url,
            new ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The base handler sees the reply before the null checks.
                    super.onSuccess(o);
                    if (o == null) {
                        onFailure(new Exception("err"));
                        return;
                    }

                    HttpResponse hr = (HttpResponse) o;
                    if (hr == null) {
                        onFailure(new Exception("err"));
                        return;
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    AppLog.info("MUZO-UI", ip + " getDebugInfo onFailure" + e);
                }
            });
    }

    /**
     * Passes the caller's callback straight through, so handling the ungroup result is left
     * entirely to the caller; item must be non-null.
     */
    public static void ungroup(DeviceItem item, ResponseCallback callback) {
        String url = "http://" + item.ip + "/httpapi.asp?command=multiroom:Ungroup";

        HttpRequests.get(RequestQueue.getInstance(), url, callback);
    }
}
