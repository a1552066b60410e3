/*
 * Holds a speaker's DuerOS client id, which starts as an empty string, not null.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.account;

/** The DuerOS account a speaker is linked with: the client id it announces on the LAN. */
public class VoiceAccount {
    public String clientId = "";
}
