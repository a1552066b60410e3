/*
 * A two-entry menu of localized labels, drawn through RhapsodyItemAdapter with no fragment,
 * picture or subtitle; the selection is matched by label text.
 */
package com.galsaza.adapter.rhapsody;

import com.skin.LocalizedStrings;

import java.util.Arrays;

/** The home page's slide menu: My Music and Featured; the selected one is highlighted. */
public class SlideMenuAdapter extends RhapsodyItemAdapter<String> {
    private String selected;

    public SlideMenuAdapter() {
        super(null);
        data = Arrays.asList(LocalizedStrings.getString("napster_My_Music"), LocalizedStrings.getString("napster_Featured"));
    }

    public void setSelectedItem(String label) {
        selected = label;
        notifyDataSetChanged();
    }

    @Override
    protected String title(String label) {
        return label;
    }

    @Override
    protected boolean highlighted(int position, String label) {
        // Compares by text; until a selection is set, no row is highlighted.
        return label.equals(selected);
    }
}
