/*
 * A plain Rhapsody page titled with the napster_My_Music string and holding no lines.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.skin.LocalizedStrings;

public class FragRhapsodyMyMusic extends FragRhapsodyPlainPage {

    public FragRhapsodyMyMusic() {
        title = LocalizedStrings.getString("napster_My_Music");
    }
}
