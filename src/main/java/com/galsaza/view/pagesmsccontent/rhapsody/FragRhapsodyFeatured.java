/*
 * A plain Rhapsody page titled with the napster_Featured string and holding no list lines.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.skin.LocalizedStrings;

public class FragRhapsodyFeatured extends FragRhapsodyPlainPage {

    public FragRhapsodyFeatured() {
        title = LocalizedStrings.getString("napster_Featured");
    }
}
