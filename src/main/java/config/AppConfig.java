/*
 * Build-wide feature switches kept as public static booleans that other code reads when it builds
 * its views. They are not final, so assigning one at runtime changes what every later reader in
 * the process sees. Tests can flip them the same way and must set them back.
 */
package config;

/** Feature switches of this build. */
public class AppConfig {
    /** The Wi-Fi list with a separate lock icon. */
    public static boolean newWifiUi = false;

    /** The play view shows NewPlayControlFragment instead of PlayControlFragment. */
    public static boolean newPlayView = false;
    /** The title opens the global page (FragGlobalActivity) where the speaker offers one. */
    public static boolean globalPageEnabled = false;
    /** These statuses hand the play view over to their own views. */
    public static boolean alexaPlayViewEnabled = true;
    public static boolean iHeartRadioPlayViewEnabled = true;
    public static boolean xiaoDuPlayViewEnabled = true;
    /**
     * The play-view switches default on for Alexa, iHeartRadio and Xiaodu and off for Spotify.
     */
    public static boolean spotifyPlayViewEnabled = false;
    /** A play view of its own hands back (switchPlayView) when the status no longer fits it. */
    public static boolean autoSwitchPlayView = true;
    /** The speaker's Alexa tags (primary, secondary) pick the Alexa badge and enable all its controls. */
    public static boolean primaryTagEnabled = false;
    public static boolean secondaryTagEnabled = false;
    /** The Alexa view's title shows the device name instead of its alias. */
    public static boolean useDeviceName = false;
    /** Covers turn while playing. */
    public static boolean rotateCoverEnabled = true;
    public static boolean hideFavorite = false;
    /** The content pages hide their preset button. */
    public static boolean hidePreset = false;
    /** The Rhapsody pages carry the Napster brand (else Harbor Sound / Aldi Life). */
    public static boolean napsterBrand = true;
    /** Search section titles and More buttons in the accent colour. */
    public static boolean useAccentTitles = false;
    /** The search icon in the icon tint colour instead of the hint colour. */
    public static boolean useIconTint = false;
}
