/*
 * Forwards each scroll position change to one optional listener.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener of every scroll. */
public class ObserveScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private ScrollListener listener;

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One listener at a time: a new one replaces the old, and null stops the calls.
     */
    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view has already scrolled when the listener hears of it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(l, t, oldl, oldt);
        }
    }
}
