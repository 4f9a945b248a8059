/*
 * Builds the locale's week as Calendar day values, starting from its first day.
 */
package com.allenia.tetraalarm.utils;

import android.content.Context;

import com.allenia.tetraalarm.Utils;

public final class DayOrderUtils {
    /**
     * The seven Calendar day values in the locale's week order, from its first day: the same order
     * as Utils.getShortWeekday and getLongWeekday.
     */
    public static int[] getDayOrder(Context context) {
        int firstDay = Utils.getZeroIndexedFirstDayOfWeek(context);
        int[] order = new int[7];
        for (int i = 0; i < 7; i++) {
            // Example: a Monday start gives firstDay 1 and the order 2, 3, 4, 5, 6, 7, 1.
            order[i] = Utils.getDayOfWeekAt(i, firstDay);
        }
        return order;
    }
}
