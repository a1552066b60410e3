/*
 * Builds command URLs for a device's httpapi.asp endpoint and sends them as GET requests through
 * HttpRequests, one static method per command. Query methods wrap a ResponseCallback that checks
 * the HttpResponse and then hands the caller either a parsed result (DeviceStatus, a WifiAp list,
 * or plain text) through one of the three nested callback interfaces, or an exception through
 * onError. Setters either forward the caller's ResponseCallback unchanged or pass empty handlers,
 * so their outcome is dropped. Alert and alarm-tone commands for a device whose role is slave are
 * routed through its master, found via DeviceManager2. Argument values are joined into the URL as
 * given, with no encoding in this code.
 */
package com.galsaza.deviceapi;

import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceStatus;
import com.galsaza.model.WifiAp;
import com.galsaza.service.DeviceManager2;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.RequestQueue;
import com.galsaza.utils.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceCommands {
    /**
     * Result of getApList: the JSON text that was actually parsed, which may be the repaired text,
     * and the entries that could be read from it.
     */
    public interface ApListCallback {
        void onApList(String content, List<WifiAp> apList);

        void onError(Throwable e);
    }

    /**
     * Carries the reply text unparsed; the shutdown getter and setter use it.
     */
    public interface TextCallback {
        void onResult(String content);

        void onError(Throwable e);
    }

    /**
     * Delivers the raw getStatusEx text together with the DeviceStatus parsed from it.
     */
    public interface StatusCallback {
        void onStatus(String content, DeviceStatus status);

        void onError(Throwable e);
    }

    /**
     * Fetches getStatusEx from item; when slaveItem is given, the request still goes to item's ip
     * but names the slave, as command=getStatusEx:ip:<slave ip>. item must be non-null because its
     * ip is read first. On success the parsed status is stored on item, the master, not on
     * slaveItem.
     */
    public static void getDeviceProperty(DeviceItem item, DeviceItem slaveItem, final StatusCallback callback) {
        String ip = item.ip;
        StringBuffer uri = new StringBuffer();
        if (slaveItem != null) {
            uri.append("http://" + ip + "/httpapi.asp?command=getStatusEx:ip:" + slaveItem.ip);
        } else {
            uri.append("http://" + ip + "/httpapi.asp?command=getStatusEx");
        }


        AppLog.debug("DeviceProperty", "url==>" + uri.toString());
        // Goes through the shared RequestQueue instance; the other status queries call the
        // overload without a queue.
        HttpRequests.get(RequestQueue.getInstance(), uri.toString(), new ResponseCallback() {

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                AppLog.debug("DeviceProperty", "DeviceProperty==>failure==>" + e);
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);

                // A missing response is sent through onFailure, so the caller sees it as onError.
                if (object == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse response = (HttpResponse) object;

                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // Parsing and the callback share one try, so an exception from DeviceStatus.parse
                // or from onStatus itself goes to onFailure and reaches the caller as onError.
                try {
                    DeviceStatus status = DeviceStatus.parse(response.content);
                    // The status is written to item before the callback runs, so a listener
                    // reading item.status already sees the new value.
                    if (item != null) {
                        item.status = status;
                    }

                    if (callback != null) {
                        callback.onStatus(response.content, status);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }
        });
    }

    /**
     * Same flow as getDeviceProperty without slave addressing, sent through the HttpRequests
     * overload that takes no RequestQueue; these overrides do not call the base ResponseCallback
     * handlers.
     */
    public static void getDeviceStatus(DeviceItem item, final StatusCallback callback) {
        String ip = item.ip;
        StringBuffer uri = new StringBuffer();
        uri.append("http://" + ip + "/httpapi.asp?command=getStatusEx");

        String url = uri.toString();
        AppLog.debug("DeviceProperty", "url==>" + url);
        HttpRequests.get(url,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) object;

                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        try {
                            DeviceStatus status = DeviceStatus.parse(response.content);
                            if (item != null) {
                                item.status = status;
                            }

                            if (callback != null) {
                                callback.onStatus(response.content, status);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppLog.debug("DeviceProperty", "DeviceProperty==>failure==>" + e.getMessage());
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Queries a raw address instead of a DeviceItem, so no status is stored anywhere; the parsed
     * result only goes to the callback.
     */
    public static void getDeviceStatusByAddress(String address, final StatusCallback callback) {
        String uri = "http://" + address + "/httpapi.asp?command=getStatusEx";
        AppLog.debug("DeviceProperty", "url==>" + uri);
        HttpRequests.get(uri,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) object;

                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        try {
                            DeviceStatus status = DeviceStatus.parse(response.content);

                            if (callback != null) {
                                callback.onStatus(response.content, status);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AppLog.debug("DeviceProperty", "DeviceProperty==>failure==>" + e.getMessage());
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * This and the similar pass-through commands below give the caller's ResponseCallback the
     * reply directly, without parsing.
     */
    public static void reboot(String address, ResponseCallback response) {
        HttpRequests.get("http://" + address + "/httpapi.asp?command=reboot",
                response);
    }

    public static void restoreToDefault(DeviceItem item, ResponseCallback response) {
        HttpRequests.get("http://" + item.ip + "/httpapi.asp?command=restoreToDefault",
                response);
    }


    /**
     * Requests the scanned access-point list. Whenever a response arrives, the method ends in
     * onApList, even if the JSON cannot be read, in which case the list is empty. onError is
     * reached only for a missing response or a transport failure.
     */
    public static void getApList(DeviceItem item, final ApListCallback callback) {
        HttpRequests.get(
                "http://" + item.ip + "/httpapi.asp?command=wlanGetApListEx",
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        HttpResponse response = (HttpResponse) object;
                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }

                        // A null body is treated as empty, so the string operations below cannot
                        // throw.
                        String content = response.content != null ? response.content : "";

                        boolean isjsonerror = false;
                        // This parse only tests validity; its result is thrown away.
                        try {
                            new JSONObject(content);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            isjsonerror = true;
                        }

                        // Repair a truncated list by cutting after the last complete entry
                        if (isjsonerror) {
                            // For a body cut off mid-entry, such as
                            // {"aplist":[{"ssid":"a"},{"ssid":"b, the cut keeps everything up to
                            // and including the brace of the last "}," and appends ]}, giving
                            // {"aplist":[{"ssid":"a"}]}. With no "}," (zero or one complete entry)
                            // the text stays as it is and the parse below fails.
                            if (content.lastIndexOf("},") != -1) {
                                content = content.substring(0, content.lastIndexOf("},") + 1) + "]}";
                            }
                        }

                        List<WifiAp> wifiAps = new ArrayList<>();
                        JSONObject jsonObj;
                        try {
                            // If the object or its aplist array cannot be read, the outer catch
                            // leaves wifiAps empty and the callback still runs.
                            jsonObj = new JSONObject(content);
                            JSONArray arrayObj = jsonObj.getJSONArray("aplist");
                            for (int i = 0; i < arrayObj.length(); i++) {
                                // Each entry has its own try, so one malformed entry, such as a
                                // non-numeric channel, is skipped without losing the others; an
                                // absent key leaves that WifiAp field at its default.
                                try {
                                    JSONObject o = arrayObj.getJSONObject(i);
                                    WifiAp ap = new WifiAp();
                                    if (o.has("auth"))
                                        ap.auth = o.getString("auth");
                                    if (o.has("bssid"))
                                        ap.bssid = o.getString("bssid");
                                    if (o.has("channel"))
                                        ap.channel = o.getInt("channel");
                                    if (o.has("encry"))
                                        ap.encryption = o.getString("encry");
                                    if (o.has("rssi"))
                                        ap.signalStrength = o.getInt("rssi");
                                    if (o.has("ssid"))
                                        ap.ssid = o.getString("ssid");
                                    if (o.has("extch"))
                                        ap.extChannel = o.getInt("extch");
                                    wifiAps.add(ap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            // content here is the repaired text when a repair took place, not the
                            // raw body.
                            callback.onApList(content, wifiAps);
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Sends the command and drops the outcome; "" + language turns a null into the text null
     * instead of throwing.
     */
    public static void setLanguage(DeviceItem device, String language) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=setLanguage:%s", device.ip, "" + language),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Same URL as the two-argument form, but the caller receives the result.
     */
    public static void setLanguage(DeviceItem device, String language, ResponseCallback response) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=setLanguage:%s", device.ip, "" + language),
                response);
    }

    /**
     * The first command argument is a flag taken from the name: 1 when network is non-empty, else
     * 0. So "home" gives setNetwork:1:home and "" gives setNetwork:0:. A null network throws on
     * length().
     */
    public static void setNetwork(DeviceItem device, String network) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", device.ip, "" + (network.length() > 0 ? 1 : 0), network),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * Same URL as above, with the caller's callback.
     */
    public static void setNetwork(DeviceItem device, String network, ResponseCallback response) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", device.ip, "" + (network.length() > 0 ? 1 : 0), network),
                response);
    }

    /**
     * Does nothing when device is null; the mode string is sent as given and the outcome is
     * dropped.
     */
    public static void setPlayerMode(DeviceItem device, String mode) {
        if (device != null)
            HttpRequests.get(String.format("http://%s/httpapi.asp?command=setPlayerCmd:switchmode:%s", device.ip, mode),
                    new ResponseCallback() {
                        @Override
                        public void onSuccess(Object object) {

                        }

                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
    }

    /**
     * Outcome dropped; device must be non-null.
     */
    public static void startCheck(DeviceItem device) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=StartCheck", device.ip),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * value is formatted as a decimal integer, e.g. 3 gives MCUKeyShortClick:3; outcome dropped.
     */
    public static void mcuKeyShortClick(DeviceItem device, int value) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=MCUKeyShortClick:%d", device.ip, value),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    /**
     * ssid is appended unencoded, so characters with meaning in a URL reach the device as they
     * are.
     */
    public static void setSsid(DeviceItem item, String ssid, ResponseCallback response) {
        HttpRequests.get(
                "http://" + item.ip + "/httpapi.asp?command=setSSID:" + ssid,
                response);
    }

    /**
     * A timeout of 0 is sent as -1 and every other value as given, e.g. 0 gives setShutdown:-1 and
     * 600 gives setShutdown:600. The reply text goes to onResult without parsing.
     */
    public static void setShutdown(DeviceItem device, int timeout, final TextCallback callback) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=setShutdown:%d",
                        device.ip, timeout == 0 ? -1 : timeout),
                new ResponseCallback() {

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResponse response = (HttpResponse) object;

                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        if (callback != null) {
                            callback.onResult(response.content);
                        }
                    }

                });
    }

    /**
     * Returns the reply text as is; a missing response becomes onError.
     */
    public static void getShutdown(DeviceItem device, final TextCallback callback) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=getShutdown", device.ip),
                new ResponseCallback() {

                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        if (object == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        HttpResponse response = (HttpResponse) object;

                        if (response == null) {
                            onFailure(new Exception("err"));
                            return;
                        }
                        if (callback != null) {
                            callback.onResult(response.content);
                        }
                    }

                });
    }

    /**
     * timeStamp is inserted as given, so its format is up to the caller.
     */
    public static void timeSync(DeviceItem device, String timeStamp, ResponseCallback response) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=timeSync:%s", device.ip, timeStamp),
                response);
    }

    public static void setGroupName(DeviceItem item, String groupName, ResponseCallback response) {
        HttpRequests.get(String.format("http://%s/httpapi.asp?command=setGroupName:%s", item.ip, groupName),
                response);
    }

    /**
     * The location is followed by a trailing colon in the command.
     */
    public static void setWeatherLocation(DeviceItem item, String location, ResponseCallback response) {
        HttpRequests.get(
                "http://" + item.ip + "/httpapi.asp?command=setWeatherLocation:" + location + ":",
                response);
    }

    public static void getWeatherInfo(DeviceItem item, ResponseCallback response) {
        HttpRequests.get(
                "http://" + item.ip + "/httpapi.asp?command=getWeatherInfo",
                response);
    }

    /**
     * For a slave, the request is sent to its master as command=SlaveIP:<slave ip>:alertget. If
     * DeviceManager2 does not know the master, the method returns without sending and without
     * calling response, so the caller gets no callback at all. role must be non-null.
     */
    public static void getAlert(DeviceItem item, ResponseCallback response) {
        String url = "http://" + item.ip + "/httpapi.asp?command=alertget";
        // Slaves are addressed through their master
        if (item.role.equals("slave")) {
            DeviceItem master = DeviceManager2.getInstance().findDevice(item.masterId);
            if (master == null) {
                return;
            }
            url = "http://" + master.ip + "/httpapi.asp?command=SlaveIP:" + item.ip + ":alertget";
        }
        HttpRequests.get(url, response);
    }

    /**
     * Same master routing as getAlert, with the tone appended to both forms of the command.
     */
    public static void setAlarmTone(DeviceItem item, int tone, ResponseCallback response) {
        String url = "http://" + item.ip + "/httpapi.asp?command=talksetAlarmTone:" + tone;
        if (item.role.equals("slave")) {
            DeviceItem master = DeviceManager2.getInstance().findDevice(item.masterId);
            if (master == null) {
                return;
            }
            url = "http://" + master.ip + "/httpapi.asp?command=SlaveIP:" + item.ip + ":talksetAlarmTone:" + tone;
        }
        HttpRequests.get(url, response);
    }

    /**
     * The treble value is sent as a plain integer after EQSet:Treble.
     */
    public static void setTreble(DeviceItem item, int treble, ResponseCallback response) {
        HttpRequests.get("http://" + item.ip + "/httpapi.asp?command=EQSet:Treble:" + treble, response);
    }

    /**
     * The bass value is sent the same way, after EQSet:Bass.
     */
    public static void setBass(DeviceItem item, int bass, ResponseCallback response) {
        HttpRequests.get("http://" + item.ip + "/httpapi.asp?command=EQSet:Bass:" + bass, response);
    }

    /**
     * Each state has its own command name: true sends EQEnable, false sends EQDisable.
     */
    public static void setEqEnabled(DeviceItem item, boolean enabled, ResponseCallback response) {
        String opt = enabled ? "EQEnable" : "EQDisable";
        HttpRequests.get("http://" + item.ip + "/httpapi.asp?command=" + opt,
                response);
    }

    /**
     * The EQ settings come back unparsed in the caller's callback.
     */
    public static void getEq(DeviceItem item, ResponseCallback response) {
        HttpRequests.get("http://" + item.ip + "/httpapi.asp?command=EQGet", response);
    }
}
