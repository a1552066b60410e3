/*
 * Plain record of a playlist's id and name.
 */
package com.galsaza.model.rhapsody;

public class RhapsodyPlaylist {
    public String id;
    public String name;
}
