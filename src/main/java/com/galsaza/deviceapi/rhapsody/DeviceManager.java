/*
 * Keeps, per speaker and content source, the login the speaker last reported, in a process-wide
 * singleton map. refresh sends getAccount:<source> to the speaker through PlaybackController. It
 * then either stores a fresh RhapsodyAccount or drops the entry, posting an AccountEvent to
 * ModelNotifier when the login is in use elsewhere or has gone away. getAccount only reads the
 * map, so it reflects the last answered refresh and returns null before one.
 */
package com.galsaza.deviceapi.rhapsody;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.notify.ModelNotifier;
import com.galsaza.model.rhapsody.RhapsodyAccount;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The content-service logins the speakers keep, as last asked from them (getAccount:<source>):
 * a login that has ended or is in use elsewhere is posted as an AccountEvent.
 */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();
    /**
     * Concurrent because answers arrive on request callbacks while pages read; the key joins uuid
     * and source with "|", e.g. "abc|Rhapsody" for uuid "abc" and source "Rhapsody".
     */
    private final Map<String, RhapsodyAccount> accounts = new ConcurrentHashMap<>();

    public static DeviceManager getInstance() {
        return instance;
    }

    /** The login of source on the speaker with uuid, or null when it keeps none. */
    public RhapsodyAccount getAccount(String uuid, String source) {
        return accounts.get(uuid + "|" + source);
    }

    void forget(String uuid, String source) {
        accounts.remove(uuid + "|" + source);
    }

    /** Asks the speaker with uuid for its login of source; done (may be null) runs after the answer. */
    public void refresh(final String uuid, final String source, final Runnable done) {
        // The uuid must name a speaker the service-side DeviceManager knows; that speaker's ip is
        // where the command goes.
        DeviceItem device = com.galsaza.service.DeviceManager.getInstance().getDevice(uuid);
        PlaybackController.send(device.ip, "getAccount:" + source, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject o;
                try {
                    o = new JSONObject(((HttpResponse) object).content);
                } catch (JSONException e) {
                    // An unparsable answer leaves any stored login as it was and still runs done.
                    finish();
                    return;
                }
                String status = o.optString("status");
                // Read before the map changes, so a logout is posted only when a login was stored
                // before this answer.
                boolean had = getAccount(uuid, source) != null;
                // "in use" still stores the login. Any other status, including a missing one
                // (optString then gives ""), counts as no login.
                if (status.equals("login") || status.equals("in use")) {
                    RhapsodyAccount account = new RhapsodyAccount();
                    account.userName = o.optString("userName");
                    account.userId = o.optString("userId");
                    accounts.put(uuid + "|" + source, account);
                    if (status.equals("in use")) {
                        ModelNotifier.getInstance().post(AccountEvent.IN_USE_ELSEWHERE);
                    }
                } else {
                    forget(uuid, source);
                    if (had) {
                        ModelNotifier.getInstance().post(AccountEvent.LOGGED_OUT);
                    }
                }
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                finish();
            }

            // Every path (answer, parse failure or request failure) ends here once, so the
            // caller's done always runs.
            void finish() {
                if (done != null) {
                    done.run();
                }
            }
        });
    }
}
