package com.galsaza.model.alexa;

/** A speaker's Alexa login state. */
public class AlexaLoginInfo {
    /** "login" or "not login". */
    public String status;
}
