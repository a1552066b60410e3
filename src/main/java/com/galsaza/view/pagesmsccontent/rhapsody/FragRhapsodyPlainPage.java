/*
 * Base for the simple Rhapsody pages. Subclasses set title and call add, then onCreateView builds
 * the view once. That view shows title in its bar, sends back to FragNavigator.goBack and lists
 * items one per row. The title is read only when the view is first built, so it must be set before
 * then.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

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

/** The plainest Rhapsody page: a title bar with back, and the lines it was handed. */
public class FragRhapsodyPlainPage extends FragRhapsodyBase {
    protected String title = "";
    /**
     * The adapter is built on this same list, not on a copy of it.
     */
    protected final List<String> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call and returned as is after that, so later title
        // changes never reach the bar.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_plain, null);
            ((TextView) cview.findViewById(R.id.vtitle)).setText(title);
            cview.findViewById(R.id.vback).setOnClickListener(v -> FragNavigator.goBack(getActivity()));
            ((ListView) cview.findViewById(R.id.vlist)).setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
            initPageView(cview);
        }
        return cview;
    }

    void add(String item) {
        // Null lines are skipped, so callers can pass fields that may be missing.
        if (item != null) {
            items.add(item);
        }
    }
}
