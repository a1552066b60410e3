/*
 * Forwards a SeekBar's touch events to one SeekCallback, the only place the bar's changes go.
 */
package com.galsaza.service.seek;

import android.widget.SeekBar;

/** Turns a SeekBar's drag into SeekCallback calls; values set by code are not reported. */
public class SeekBarAdapter implements SeekBar.OnSeekBarChangeListener {
    private final SeekCallback callback;

    public SeekBarAdapter(SeekCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code (fromUser false) is dropped, so moving the bar to a polled value
        // does not echo back.
        if (fromUser) {
            callback.onVolumeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A touch start always reports onTouchStarted first, then onTrackingStarted.
        callback.onTouchStarted();
        callback.onTrackingStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        callback.onTrackingStopped();
    }
}
