/*
 * Serializable record of a speaker's iHeartRadio session; every field starts as an empty string
 * rather than null.
 */
package com.galsaza.model.iheartradio;

import java.io.Serializable;

/** The iHeartRadio account a speaker keeps. */
public class UserInfo implements Serializable {
    /** "Auto_Define" (logged in), "not login" or "action timeout". */
    public String status = "";
    public String sessionId = "";
    public String profileId = "";
    /** "1" when explicit content may play, "0" when it is restricted. */
    public String explicitContent = "";
}
