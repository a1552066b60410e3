/*
 * Sets the page title once, from the localized radionet_Search text, when the page is constructed.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragLocPlainPage;
import com.skin.LocalizedStrings;

/** The radio.net search page in its plainest form: its title and back. */
public class FragSearchMain extends FragLocPlainPage {

    public FragSearchMain() {
        title = LocalizedStrings.getString("radionet_Search");
    }
}
