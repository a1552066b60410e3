/*
 * A Tidal search page that shows only the tidal_Search title; its back goes to the previous page.
 */
package com.galsaza.view.pagesmsccontent.tidal.search;

import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragLocPlainPage;
import com.skin.LocalizedStrings;

/** The Tidal search page in its plainest form: its title and back. */
public class FragTiDalSearchMain extends FragLocPlainPage {

    public FragTiDalSearchMain() {
        title = LocalizedStrings.getString("tidal_Search");
    }
}
