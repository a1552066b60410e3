package com.galsaza.view.pagesmsccontent.baiduvoice.model;

/** A speaker's DuerOS login state. */
public class DuerosLoginInfo {
    /** "login" or "not login". */
    public String status;
}
