/*
 * Plain record of a post holding lists of tags, playlists, albums and tracks, plus related posts
 * that are themselves RhapsodyPost instances.
 */
package com.galsaza.model.rhapsody;

import java.util.List;

/** An editorial post: date in milliseconds; its body is the content of a "WEB" tag. */
public class RhapsodyPost {
    public String id;
    public String title;
    public String imageUrl;
    public long date;
    public List<RhapsodyPostTag> tags;
    public List<RhapsodyPlaylist> playlists;
    public List<RhapsodyAlbum> albums;
    public List<RhapsodyPost> relatedPosts;
    public List<RhapsodyArtist> tracks;
}
