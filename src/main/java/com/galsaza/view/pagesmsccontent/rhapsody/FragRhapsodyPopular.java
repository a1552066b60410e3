/*
 * A plain Rhapsody page titled with the napster_POPULAR string and holding no lines.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.skin.LocalizedStrings;

public class FragRhapsodyPopular extends FragRhapsodyPlainPage {

    public FragRhapsodyPopular() {
        title = LocalizedStrings.getString("napster_POPULAR");
    }
}
