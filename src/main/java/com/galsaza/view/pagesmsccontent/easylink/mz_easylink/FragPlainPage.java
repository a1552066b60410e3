/*
 * Shows a title and a block of text in the shared nav-bar layout, with next hidden. of builds a
 * page from two strings; subclasses may instead set title and text before the view is created,
 * since onCreateView reads them at that point.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.AllStream.R;

/** A page with a title, back and the text it was handed. Back ends the activity. */
public class FragPlainPage extends FragEasyLinkBackBase {
    /**
     * Start empty, so a page built without of shows blank text rather than null.
     */
    protected String title = "";
    protected String text = "";

    public static FragPlainPage of(String title, String text) {
        FragPlainPage page = new FragPlainPage();
        page.title = title;
        page.text = text;
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_plain_page, null);
        setTitleText(root, title);
        setNextVisible(root, false);
        ((TextView) root.findViewById(R.id.vplain_text)).setText(text);
        initNavBar(root);
        return root;
    }

    @Override
    public void onBackClick() {
        // Back ends the whole hosting activity rather than returning to an earlier page.
        super.onBackClick();
        getActivity().finish();
    }
}
