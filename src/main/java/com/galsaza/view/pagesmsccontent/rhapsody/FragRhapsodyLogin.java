/*
 * A plain Rhapsody page titled with the napster_Log_In string and holding no lines.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.skin.LocalizedStrings;

public class FragRhapsodyLogin extends FragRhapsodyPlainPage {

    public FragRhapsodyLogin() {
        title = LocalizedStrings.getString("napster_Log_In");
    }
}
