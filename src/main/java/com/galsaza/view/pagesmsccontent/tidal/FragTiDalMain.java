/*
 * A Tidal main page that shows only the tidal_Tidal title. Its static refreshFavorites posts a My
 * Music favourites change through the MyMusicNotifier singleton, so pages listening there can
 * react without a reference to this page.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import com.galsaza.model.tidal.event.MyMusicChange;
import com.galsaza.model.tidal.event.MyMusicNotifier;
import com.galsaza.model.tidal.event.MyMusicType;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragLocPlainPage;
import com.skin.LocalizedStrings;

/** The Tidal main page in its plainest form: its title and back. */
public class FragTiDalMain extends FragLocPlainPage {

    public FragTiDalMain() {
        title = LocalizedStrings.getString("tidal_Tidal");
    }

    /** Tells the favourites lists (My Music) that a favourite was added or removed. */
    public static void refreshFavorites() {
        MyMusicNotifier.getInstance().post(new MyMusicChange(MyMusicType.Type_My_Music_Favorites));
    }
}
