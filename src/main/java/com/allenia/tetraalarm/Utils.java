/*
 * Static helpers for the API level, the locale's week order and weekday names, and display
 * colours.
 */
package com.allenia.tetraalarm;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public final class Utils {
    /**
     * LOLLIPOP is API level 21.
     */
    public static boolean isLOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The locale's first day of the week, a Calendar day value. */
    public static int getFirstDayOfWeek(Context context) {
        return Calendar.getInstance().getFirstDayOfWeek();
    }

    /** The locale's first day of the week, 0 for Sunday to 6 for Saturday. */
    public static int getZeroIndexedFirstDayOfWeek(Context context) {
        // Calendar.SUNDAY is 1, so SUNDAY..SATURDAY map to 0..6.
        return getFirstDayOfWeek(context) - 1;
    }

    /** The Calendar day value at position in a week that starts on the zero-indexed firstDay. */
    public static int getDayOfWeekAt(int position, int firstDay) {
        // Example: firstDay 1, a Monday start, and position 6 give (1 + 6) % 7 + 1 = 1, SUNDAY.
        return (firstDay + position) % 7 + 1;
    }

    /** The short name of the day at position in a week that starts on the zero-indexed firstDay. */
    public static String getShortWeekday(int position, int firstDay) {
        // The weekday arrays are indexed by Calendar day value, 1 to 7, which is why
        // getDayOfWeekAt adds 1.
        return new DateFormatSymbols().getShortWeekdays()[getDayOfWeekAt(position, firstDay)];
    }

    public static String getLongWeekday(int position, int firstDay) {
        return new DateFormatSymbols().getWeekdays()[getDayOfWeekAt(position, firstDay)];
    }

    /** A dark hue for each hour row, round the colour wheel over the day, under white text. */
    public static int getHourBackgroundColor(int hour) {
        // Hue steps 15 degrees an hour: hour 0 is 0 degrees, hour 8 is 120.
        return Color.HSVToColor(new float[] {hour * 15f, 0.7f, 0.45f});
    }

    /** Amber: the text of a checked day, readable on the dark background and unlike white. */
    public static int getCurrentHourColor() {
        // ARGB, fully opaque.
        return 0xFFFFC107;
    }
}
