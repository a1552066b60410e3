/*
 * Titles the page with the napster_Related_Posts string and lists each post's title. The posts
 * argument must not be null.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyPost;
import com.skin.LocalizedStrings;

import java.util.List;

public class FragRhapsodyRelatedPosts extends FragRhapsodyPlainPage {

    public void setPosts(List<RhapsodyPost> posts) {
        title = LocalizedStrings.getString("napster_Related_Posts");
        for (RhapsodyPost p : posts) add(p.title);
    }
}
