/*
 * A fragment that shows only a label made from the view name passed to of, standing in for play
 * views that have no fragment of their own.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AllStream.R;

/** Stands where a play view that this build does not have yet would be: it names that view. */
public class PlayViewPlaceholder extends Fragment {
    public static final String ARG_VIEW = "view";

    /**
     * The name is kept in the arguments bundle, which the platform restores when it recreates the
     * fragment; a constructor field would be lost then.
     */
    public static PlayViewPlaceholder of(String view) {
        PlayViewPlaceholder fragment = new PlayViewPlaceholder();
        Bundle args = new Bundle();
        args.putString(ARG_VIEW, view);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = (TextView) inflater.inflate(R.layout.frag_play_view_placeholder, container, false);
        // For spotify, the label reads: spotify play view.
        text.setText(getArguments().getString(ARG_VIEW) + " play view");
        return text;
    }
}
