/*
 * Turns a slot index of the day, four slots an hour, into clock text.
 */
package com.allenia.tetraalarm;

import java.util.Locale;

public final class AlarmUtils {
    /** The time of a 15-minute slot in 12-hour form: 25 gives "6:15 AM". */
    public static String getAlarmTextFromPosition(int position) {
        int hour = position / 4;
        // Hours 0 and 12 both print as 12.
        return String.format(Locale.US, "%d:%02d %s", hour % 12 == 0 ? 12 : hour % 12,
                position % 4 * 15, hour < 12 ? "AM" : "PM");
    }
}
