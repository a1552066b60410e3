/*
 * Lists search results of one kind. setSearchType must be called before setSearchResults, because
 * the type chooses both the title and how each song becomes a row.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import com.galsaza.model.SongInfo;
import com.skin.LocalizedStrings;

import java.util.List;

/** All search results of one kind (0 songs, 1 artists, 2 albums), titled by the kind. */
public class FragNormalLocalMusicSearchListByType extends FragLocPlainPage {
    private int type;

    public void setSearchType(int type) {
        this.type = type;
        title = LocalizedStrings.getString(type == 0 ? "search_Song" : type == 1 ? "search_Artist" : "search_Album");
    }

    public void setSearchResults(List<SongInfo> results) {
        items.clear();
        for (SongInfo song : results) {
            // For example, type 0 gives "Title - Artist" and type 1 the artist; any other type,
            // not only 2, gives the album.
            items.add(type == 0 ? song.title + " - " + song.artist : type == 1 ? song.artist : song.album);
        }
    }
}
