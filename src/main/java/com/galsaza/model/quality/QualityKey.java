/*
 * Immutable triple of quality code, bit depth and sampling rate, which KeyUtils compares against
 * thresholds of 16 bits and 48000.
 */
package com.galsaza.model.quality;

/** The audio format a speaker reports in its status. */
public class QualityKey {
    public final int audioQuality;
    public final int bitDepth;
    public final int samplingRate;

    public QualityKey(int audioQuality, int bitDepth, int samplingRate) {
        this.audioQuality = audioQuality;
        this.bitDepth = bitDepth;
        this.samplingRate = samplingRate;
    }
}
