/*
 * Installs a touch listener that halves a view's opacity on press and restores it on release or
 * cancel.
 */
package com.galsaza.deviceapi.ui;

import android.view.MotionEvent;
import android.view.View;

public class ClickEffectUtils {

    /** Dims a view while it is pressed. */
    public static void applyClickEffect(View view) {
        // A View holds one touch listener, so this replaces any set before.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }
}
