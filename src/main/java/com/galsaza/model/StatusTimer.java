/*
 * Holds one flag plus an uptime stamp that together decide whether a value the app has just set
 * still overrides the speaker's reports.
 */
package com.galsaza.model;

import android.os.SystemClock;

import java.io.Serializable;

/**
 * Guards one status value that the app has just set: until HOLD_MS have passed since restart(),
 * or while paused, the value the app set wins over the speaker's reports.
 */
public class StatusTimer implements Serializable {
    public static final long HOLD_MS = 1500;
    /**
     * Starting at -HOLD_MS makes isExpired true from creation, because uptime minus -1500 is at
     * least 1500.
     */
    private long restartedAt = -HOLD_MS;
    private boolean paused;

    public void restart() {
        restartedAt = SystemClock.uptimeMillis();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isExpired() {
        // Example: restart at uptime 10000; at 11000 the difference of 1000 keeps it held, and at
        // 11500 it expires.
        return !paused && SystemClock.uptimeMillis() - restartedAt >= HOLD_MS;
    }
}
