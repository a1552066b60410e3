// Stand-in for the Baidu DuerOS SmartMate SDK (not served by any registry): only the members the app
// calls. Its devices are the speakers on the LAN; it reaches them over their HTTP API.
package com.baidu.duer.smartmate.out;

/** The phone's Baidu account login: logged in while an access token is held. */
public class DuerSDK {
    private static String accessToken = "";

    public static boolean isLogin() {
        return !accessToken.isEmpty();
    }

    /** Keeps the token of a Baidu login (the SDK's login page hands it over). */
    public static void login(String token) {
        accessToken = token;
    }

    public static void logout() {
        accessToken = "";
    }
}
