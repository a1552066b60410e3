/*
 * Keeps one iHeartRadio account per speaker in a private SharedPreferences file, as three string
 * keys prefixed by the speaker's uuid, and rebuilds a UserInfo from them when asked.
 */
package com.galsaza.action.iheartradio;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.iheartradio.UserInfo;

/** The iHeartRadio accounts of the speakers, kept on the phone by speaker uuid. */
public class IHeartRadioUserStore {
    private static final IHeartRadioUserStore instance = new IHeartRadioUserStore();

    public static IHeartRadioUserStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("iheartradio_users", Context.MODE_PRIVATE);
    }

    public void save(UserInfo info, String uuid) {
        // Writes uuid.session, uuid.profile and uuid.explicit in one edit; apply makes them
        // readable at once and writes them to disk later.
        prefs().edit().putString(uuid + ".session", info.sessionId).putString(uuid + ".profile", info.profileId)
                .putString(uuid + ".explicit", info.explicitContent).apply();
    }

    /** The account saved for the speaker uuid, or null. */
    public UserInfo get(String uuid) {
        SharedPreferences p = prefs();
        // Only the profile key marks an account as present; a missing session or explicit key
        // reads back as an empty string.
        if (!p.contains(uuid + ".profile")) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.status = "Auto_Define";
        info.sessionId = p.getString(uuid + ".session", "");
        info.profileId = p.getString(uuid + ".profile", "");
        info.explicitContent = p.getString(uuid + ".explicit", "");
        return info;
    }
}
