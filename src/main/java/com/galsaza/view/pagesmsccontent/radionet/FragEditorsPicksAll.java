/*
 * Copies a radio.net list into a plain page: the given title replaces the page's, and each item
 * adds one row of its title.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragLocPlainPage;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioNetItemType;

import java.util.List;

/** A full radio.net list ("See all") in its plainest form: its title and the items' titles. */
public class FragEditorsPicksAll extends FragLocPlainPage {

    public void setData(List<RadioItem> list, String title, RadioNetItemType type) {
        this.title = title;
        // Rows are appended, never cleared, and type is not read.
        for (RadioItem item : list) {
            items.add(item.title);
        }
    }
}
