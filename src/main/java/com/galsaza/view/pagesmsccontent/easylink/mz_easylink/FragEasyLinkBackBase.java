/*
 * Gives setup pages a shared nav bar. Subclasses inflate a layout that contains the easy_link
 * views, call initNavBar to send back and next taps to their overridable onBackClick and
 * onNextClick, and use the setters to fill or hide parts of the bar. Every helper finds views by
 * id under the root it is given, so it throws if the layout lacks that id.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galsaza.AllStream.R;

/**
 * A setup page with the nav bar of layout easy_link_nav_bar: back (icon and text), title, next
 * (text and icon). The setters take the page's root view, so they work before initNavBar.
 */
public class FragEasyLinkBackBase extends Fragment {

    /** Back and next taps call onBackClick and onNextClick. */
    public void initNavBar(View root) {
        root.findViewById(R.id.easy_link_back).setOnClickListener(v -> onBackClick());
        root.findViewById(R.id.easy_link_next).setOnClickListener(v -> onNextClick());
    }

    /**
     * Both do nothing by default, so a page without an override ignores the tap.
     */
    public void onBackClick() {
    }

    public void onNextClick() {
    }

    public void setTitleText(View root, String text) {
        ((TextView) root.findViewById(R.id.easy_link_title)).setText(text);
    }

    public void setBackText(View root, String text) {
        ((TextView) root.findViewById(R.id.easy_link_back_text)).setText(text);
    }

    public void setNextText(View root, String text) {
        ((TextView) root.findViewById(R.id.easy_link_next_text)).setText(text);
    }

    public void setTitleVisible(View root, boolean visible) {
        show(root, R.id.easy_link_title, visible);
    }

    public void setBackVisible(View root, boolean visible) {
        show(root, R.id.easy_link_back, visible);
    }

    public void setNextVisible(View root, boolean visible) {
        show(root, R.id.easy_link_next, visible);
    }

    public void setBackIconVisible(View root, boolean visible) {
        show(root, R.id.easy_link_back_icon, visible);
    }

    public void setNextIconVisible(View root, boolean visible) {
        show(root, R.id.easy_link_next_icon, visible);
    }

    /**
     * Hidden parts become INVISIBLE, not GONE, so they keep their space in the bar.
     */
    private static void show(View root, int id, boolean visible) {
        root.findViewById(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
