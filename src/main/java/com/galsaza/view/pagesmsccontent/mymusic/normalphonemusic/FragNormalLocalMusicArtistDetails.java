/*
 * The artist name becomes the page title; items stays empty, since nothing here fills it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

/** An artist's page on the phone, titled by the artist's name. */
public class FragNormalLocalMusicArtistDetails extends FragLocPlainPage {

    public void setArtistName(String name) {
        title = name;
    }
}
