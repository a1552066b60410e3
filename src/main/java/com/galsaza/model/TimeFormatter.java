/*
 * Converts whole seconds to clock text and back using plain arithmetic on 60 and 3600.
 */
package com.galsaza.model;

import java.util.Locale;

/** Play times in seconds as "mm:ss" (with hours when there are any) and back. */
public class TimeFormatter {

    public static String formatTime(long seconds) {
        // Negative input is shown as 00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds >= 3600) {
            // Example: 3725 s gives 1:02:05, while 125 s gives 02:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTotalTime(long seconds) {
        return formatTime(seconds);
    }

    /** "mm:ss" or "h:mm:ss" to seconds; text that is not a time gives 0. */
    public static long parseTime(String text) {
        long seconds = 0;
        // Each part multiplies the running total by 60, so "1:02:05" gives (1*60+2)*60+5 = 3725. A
        // single number counts as seconds, and blank text fails to parse, giving 0.
        for (String part : text.trim().split(":")) {
            try {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return seconds;
    }
}
