/*
 * Builds a flag set from a QualityKey on each call and tests it against a mask.
 */
package com.galsaza.model.quality;

/** Flags of a QualityKey: 1 hi-res depth (above 16 bits), 2 hi-res rate (above 48 kHz), 4 lossless. */
public class KeyUtils {

    public static boolean hasFlag(QualityKey key, int flag) {
        int flags = 0;
        if (key.bitDepth > 16) {
            flags |= 1;
        }
        if (key.samplingRate > 48000) {
            flags |= 2;
        }
        if (key.audioQuality > 0) {
            flags |= 4;
        }
        // Any shared bit counts: for example, 24-bit audio at 44100 Hz gives flags 1, so
        // hasFlag(key, 3) is true and hasFlag(key, 2) is false.
        return (flags & flag) != 0;
    }
}
