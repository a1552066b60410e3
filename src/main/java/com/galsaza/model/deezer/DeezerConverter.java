/*
 * Builds a DeezerSongInfo from a browse entry. Item info is copied first; then the title, play URI
 * and the source name "Deezer" come from the entry itself.
 */
package com.galsaza.model.deezer;

import com.galsaza.model.SongInfo;

/** Deezer browse entries as the songs the player, favourites and presets take. */
public class DeezerConverter {

    public static SongInfo toSongInfo(DeezerEntry entry) {
        DeezerSongInfo song = new DeezerSongInfo();
        // Without info, the song gets only a title, play URI and source; its other fields keep
        // their defaults.
        if (entry.info != null) {
            song.copyFrom(entry.info);
            // copyFrom skips duration and the Deezer-specific fields, so they are copied here.
            song.duration = entry.info.duration;
            song.trackType = entry.info.trackType;
            song.artistUrl = entry.info.artistUrl;
            song.albumUrl = entry.info.albumUrl;
        }
        song.title = entry.title;
        song.playUri = entry.url;
        song.sourceName = "Deezer";
        return song;
    }
}
