/*
 * Keeps the play view state that the content pages share in static fields and picks which play
 * view a player status needs. viewFor checks the source kinds in a fixed order, each gated by its
 * AppConfig flag, and falls back to the plain play view. switchPlayView records the choice and
 * passes it to the launcher activity. With any other activity, the choice is only recorded.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerStatus;
import com.galsaza.utils.StringUtils;

import config.AppConfig;

/**
 * The play view part of the content pages: which play view fits a status, showing and hiding
 * it, and whether the play views should let updates pass (not while a menu covers them).
 */
public class FragMenuContentCT {
    public static final String PLAY = "play";
    public static final String ALEXA = "alexa";
    public static final String IHEARTRADIO = "iheartradio";
    public static final String SPOTIFY = "spotify";
    public static final String XIAODU = "xiaodu";

    /** True while the device list (the menu) covers the play view. */
    public static boolean isMenuOpen;
    /** False while a page keeps the device list (the menu) from opening. */
    public static boolean menuEnabled = true;
    /** The play view last asked for. */
    public static String requestedView = PLAY;

    /** The play view for status: Alexa/Pandora, iHeartRadio, Spotify and Xiaodu have their own. */
    public static String viewFor(PlayerStatus status) {
        // Xiaodu is chosen from the device's own status, not from the status argument, so it needs
        // a current device with a known status and a non-empty xiaoDuState.
        DeviceItem device = WAApplication.instance.currentDevice;
        // Order matters: a status that matches several kinds gets the first enabled one, so with
        // Alexa's flag on, an Alexa or Pandora source beats Spotify. A disabled flag lets the
        // check fall through to the next kind.
        if (status.isAlexaOrPandora() && AppConfig.alexaPlayViewEnabled) {
            return ALEXA;
        } else if (status.isNewIHeartRadio() && AppConfig.iHeartRadioPlayViewEnabled) {
            return IHEARTRADIO;
        } else if (status.isSpotifyPlay() && AppConfig.spotifyPlayViewEnabled) {
            return SPOTIFY;
        } else if (AppConfig.xiaoDuPlayViewEnabled && device != null && device.status != null
                && !StringUtils.isEmpty(device.status.xiaoDuState)) {
            return XIAODU;
        }
        return PLAY;
    }

    /** Shows the play view that fits status in the activity's play container. */
    public static void switchPlayView(Activity activity, PlayerStatus status) {
        // requestedView is set on every call, even when activity is not the launcher, so it always
        // holds the latest pick.
        requestedView = viewFor(status);
        if (activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).showPlayView(requestedView);
        }
    }

    public static void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
    }

    public static void setPlayViewVisible(Activity activity, boolean visible) {
        if (activity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) activity).setPlayViewVisible(visible);
        }
    }
}
