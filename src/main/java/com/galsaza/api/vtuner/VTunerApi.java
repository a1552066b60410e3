/*
 * Talks to the vTuner partner service over HTTP GET and turns its XML replies into callbacks.
 * login stores the session id in the VTunerAccount singleton. change, which backs addFavorite and
 * removeFavorite, sends that stored id with the MAC, so login has to succeed first. Single values
 * are cut out of a reply with tag, while list pages are walked by parseItems with a pull parser
 * into VTunerItem or VTunerStation objects. Every network or parse failure ends in the caller's
 * onFailure.
 */
package com.galsaza.api.vtuner;

import android.util.Xml;

import com.galsaza.model.vtuner.VTunerAccount;
import com.galsaza.model.vtuner.VTunerItem;
import com.galsaza.model.vtuner.VTunerStation;
import com.galsaza.utils.http.HttpRequests;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The vTuner partner service: a session for the speaker's MAC, then its favourite stations
 * (FavXML lists them; add and remove by station id).
 */
public class VTunerApi {
    public static final String BASE = "http://partner.vtuner.example/setupapp/partner/asp/browsexml/";

    public static void login(final VTunerCallback callback) {
        HttpRequests.get(BASE + "loginXML.asp?mac=" + VTunerAccount.getInstance().getMacAddress(), new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                // tag returns "" both for an absent Session element and for an empty one, and both
                // count as a refused login; the session id stored before is then left unchanged.
                String session = tag(((HttpResponse) object).content, "Session");
                if (session.isEmpty()) {
                    callback.onFailure(new Exception("vTuner login refused"));
                } else {
                    VTunerAccount.getInstance().sessionId = session;
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public static void addFavorite(long stationId, VTunerCallback callback) {
        change("AddFav.asp", stationId, callback);
    }

    public static void removeFavorite(long stationId, VTunerCallback callback) {
        change("DelFav.asp", stationId, callback);
    }

    private static void change(String page, long stationId, final VTunerCallback callback) {
        VTunerAccount account = VTunerAccount.getInstance();
        // The URL is built from the singleton on every call, so the session from the latest
        // successful login is used at once.
        String url = BASE + page + "?mac=" + account.getMacAddress() + "&sid=" + account.sessionId + "&id=" + stationId;
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                String result = tag(((HttpResponse) object).content, "Result");
                // Anything but an exact OK fails, including a reply with no Result element; the
                // exception message carries the reply's text, which is "vTuner: " when the tag is
                // missing.
                if (result.equals("OK")) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(new Exception("vTuner: " + result));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** A list page (ListOfItems/Item with ItemType, StationId, StationName). */
    public static void requestItems(String url, final VTunerItemsCallback callback) {
        HttpRequests.get(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                List<VTunerItem> items;
                // Parsing sits in its own try so that only parse errors become onFailure; an
                // exception thrown inside the caller's onSuccess is not reported back as a
                // failure.
                try {
                    items = parseItems(((HttpResponse) object).content);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(items);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    static List<VTunerItem> parseItems(String xml) throws Exception {
        List<VTunerItem> items = new ArrayList<>();
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        // These hold the current Item's field values plus the text of the last text node; all
        // start empty, so a missing child element yields "".
        String type = "", name = "", id = "", text = "";
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG && p.getName().equals("Item")) {
                // Reset at every Item start so that one item's fields never carry into the next.
                type = name = id = "";
            } else if (e == XmlPullParser.TEXT) {
                // Whitespace between elements also arrives as TEXT and trims to "".
                text = p.getText().trim();
            } else if (e == XmlPullParser.END_TAG) {
                switch (p.getName()) {
                    case "ItemType": type = text; break;
                    case "StationName": name = text; break;
                    case "StationId": id = text; break;
                    case "Item":
                        // Only ItemType "Station" builds a VTunerStation. Its StationId must be a
                        // decimal number; otherwise Long.parseLong throws and requestItems fails
                        // the whole page. Other types keep just type and name.
                        VTunerItem item = type.equals("Station") ? new VTunerStation() : new VTunerItem();
                        if (item instanceof VTunerStation) {
                            ((VTunerStation) item).id = Long.parseLong(id);
                        }
                        item.type = type;
                        item.name = name;
                        items.add(item);
                        break;
                }
                // Cleared after every end tag, so an element with no text, such as an empty
                // StationName, does not take the text of the element closed before it.
                text = "";
            }
        }
        return items;
    }

    /** The text of the first <name> element, or "". */
    static String tag(String xml, String name) {
        // Takes the first opening and the first closing tag. Example: "<Session>ab12</Session>"
        // with name "Session" gives start 0, end 13, and substring(0 + 7 + 2, 13), which is
        // "ab12".
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        return start < 0 || end < start ? "" : xml.substring(start + name.length() + 2, end).trim();
    }
}
