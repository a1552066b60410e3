/*
 * Replaces the page title with the text it is given; the entry still supplies the items.
 */
package com.galsaza.view.pagesmsccontent.deezer;

/** The full list of one kind of search result ("See all"), under the title it is given. */
public class FragDeezerSearchResult extends FragDeezerPage {

    public void setTitle(String title) {
        this.title = title;
    }
}
