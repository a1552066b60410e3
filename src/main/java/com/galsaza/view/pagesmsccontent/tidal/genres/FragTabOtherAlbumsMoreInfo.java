/*
 * Lists an artist's other albums under the tidal_OTHER_ALBUMS title.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import com.galsaza.model.tidal.AlbumTrack;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragLocPlainPage;
import com.skin.LocalizedStrings;

import java.util.List;

/** All of an artist's other albums in the plainest form: their titles. */
public class FragTabOtherAlbumsMoreInfo extends FragLocPlainPage {

    public void setData(List<AlbumTrack> albums, String category) {
        title = LocalizedStrings.getString("tidal_OTHER_ALBUMS");
        // albums must not be null. Each album gives one line with its title, in list order.
        for (AlbumTrack album : albums) {
            items.add(album.title);
        }
    }
}
