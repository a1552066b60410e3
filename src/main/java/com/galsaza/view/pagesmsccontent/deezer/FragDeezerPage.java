/*
 * Shows one DeezerEntry as a page: a title, a back button that calls FragNavigator.goBack, and the
 * entry's items listed through DeezerItemAdapter. setEntry must be called before the view is
 * created, because onCreateView reads entry with no null check.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AllStream.R;
import com.galsaza.adapter.deezer.DeezerItemAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragNavigator;

/** A Deezer page with a title bar and back that shows the entry it was handed: title and items. */
public class FragDeezerPage extends Fragment {
    DeezerEntry entry;
    String title;

    public void setEntry(DeezerEntry entry) {
        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_deezer_page, null);
        ((TextView) root.findViewById(R.id.vtitle)).setText(title != null ? title : entry.title);
        root.findViewById(R.id.vback).setOnClickListener(v -> FragNavigator.goBack(getActivity()));
        DeezerItemAdapter adapter = new DeezerItemAdapter(this);
        // An entry without content passes null to the adapter. The page title uses the title field
        // when a subclass set one, and the entry's title otherwise.
        adapter.setData(entry.content == null ? null : entry.content.items);
        ((ListView) root.findViewById(R.id.vlist)).setAdapter(adapter);
        return root;
    }
}
