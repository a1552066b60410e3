package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Stand-in for the pull-to-refresh library's scroll view: the pages only cast their scrolling
 * container to it, so a plain ScrollView does its work.
 */
public class PTRScrollView extends ScrollView {

    public PTRScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
