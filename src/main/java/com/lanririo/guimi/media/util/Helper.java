/*
 * Formats seconds as m:ss with negatives shown as 0:00, and minutes are never capped, so 3600
 * gives 60:00.
 */
package com.lanririo.guimi.media.util;

import java.util.Locale;

public class Helper {
    /** Seconds as m:ss, e.g. 125 gives "2:05". */
    public static String formatTime(int seconds) {
        if (seconds < 0) seconds = 0;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
