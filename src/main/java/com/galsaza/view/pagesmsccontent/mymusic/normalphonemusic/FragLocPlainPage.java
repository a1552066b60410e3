/*
 * Shows the act_simple_page layout as a fragment: the title text, one list row per item, and a
 * back button that calls FragNavigator.goBack. Subclasses set title and items before the view is
 * created.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.view.pagesmsccontent.FragNavigator;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

/** The plainest content page (phone music, Tidal): a title bar with back (closes the page) and the lines it was handed. */
public class FragLocPlainPage extends Fragment {
    protected String title = "";
    /**
     * Passed straight to an ArrayAdapter, which shows each entry's toString on its own row.
     */
    protected List<String> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View root = inflater.inflate(R.layout.act_simple_page, container, false);
        root.setBackgroundColor(ThemeColors.pageBackgroundColor);
        ((TextView) root.findViewById(R.id.vpage_title)).setText(title);
        ((ListView) root.findViewById(R.id.vpage_list)).setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
        root.findViewById(R.id.vpage_back).setOnClickListener(v -> FragNavigator.goBack(getActivity()));
        return root;
    }
}
