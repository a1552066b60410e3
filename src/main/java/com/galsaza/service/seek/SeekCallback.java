/*
 * Callbacks a SeekBarAdapter makes while the user drags its bar.
 */
package com.galsaza.service.seek;

/** What a dragged bar (SeekBarAdapter) tells its owner. */
public interface SeekCallback {
    /** The finger went down on the bar. */
    void onTouchStarted();

    /**
     * Comes right after onTouchStarted for the same touch.
     */
    void onTrackingStarted();

    /** A value the user dragged to. */
    void onVolumeChanged(int value);

    void onTrackingStopped();
}
