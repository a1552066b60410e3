/*
 * Keeps one ArtistAccount per speaker uuid, created blank on first ask and afterwards updated in
 * place. loadAccount sends getAccount:Tidal to the speaker and writes the answer's user id,
 * session id and name into that speaker's account. It logs any failure through AppLog, then runs
 * the caller's done.
 */
package com.galsaza.deviceapi.tidal;

import com.galsaza.deviceapi.util.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.ArtistAccount;
import com.galsaza.service.PlaybackController;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.ResponseCallback;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The Tidal login of each speaker, as the speaker keeps it (command getAccount:Tidal). */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();
    private final Map<String, ArtistAccount> accounts = new ConcurrentHashMap<>();

    public static DeviceManager getInstance() {
        return instance;
    }

    /** The login of the speaker with this uuid; blank until loadAccount has its answer. */
    public ArtistAccount getAccount(String deviceUuid) {
        // Always returns the same object for a uuid, so a page holding it sees later loadAccount
        // updates; the first call stores a blank one.
        return accounts.computeIfAbsent(deviceUuid, k -> new ArtistAccount());
    }

    /** Asks the speaker for its Tidal login and keeps it in that speaker's account; then (answered or not) runs done (may be null). */
    public void loadAccount(final DeviceItem device, final Runnable done) {
        PlaybackController.send(device.ip, "getAccount:Tidal", new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject o = new JSONObject(((HttpResponse) object).content);
                    ArtistAccount account = getAccount(device.uuid);
                    // Only the status "login" keeps the id and session. Any other status, or none,
                    // blanks them; e.g. "logout" gives userId "" and sessionId "".
                    boolean login = o.optString("status").equals("login");
                    account.userId = login ? o.optString("userId") : "";
                    account.sessionId = login ? o.optString("sessionId") : "";
                    // The name is taken whatever the status, "" when absent.
                    account.userName = o.optString("userName");
                } catch (Exception e) {
                    // A body that does not parse changes nothing, since the account is fetched and
                    // written only after the JSON object is built.
                    AppLog.error("Tidal", "no login from " + device.ip + ": " + e);
                }
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                AppLog.error("Tidal", "no login from " + device.ip + ": " + e);
                finish();
            }

            // Reached once per call on every path, so done always runs whether or not the speaker
            // answered.
            void finish() {
                if (done != null) {
                    done.run();
                }
            }
        });
    }
}
