/*
 * Adds a like flag to SongInfo; new instances start unliked ("0").
 */
package com.galsaza.model;

/** A song of a rating source: its id at the rating service and whether it is liked ("1"/"0"). */
public class LikeableSongInfo extends SongInfo {
    public String favoriteFlag = "0";
}
