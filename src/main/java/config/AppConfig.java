package config;

/** Feature switches of this build. */
public class AppConfig {
    /** The Wi-Fi list with a separate lock icon. */
    public static boolean newWifiUi = false;
}
