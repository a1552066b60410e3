/*
 * The album name becomes the page title; items stays empty, since nothing here fills it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

/** An album's page on the phone, titled by the album's name. */
public class FragNormalLocalMusicAlbumDetails extends FragLocPlainPage {

    public void setAlbumName(String name) {
        title = name;
    }
}
