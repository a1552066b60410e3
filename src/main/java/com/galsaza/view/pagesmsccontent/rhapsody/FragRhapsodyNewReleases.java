/*
 * A plain Rhapsody page titled with the napster_NEW_FOR_YOU string and holding no lines.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.skin.LocalizedStrings;

public class FragRhapsodyNewReleases extends FragRhapsodyPlainPage {

    public FragRhapsodyNewReleases() {
        title = LocalizedStrings.getString("napster_NEW_FOR_YOU");
    }
}
