/*
 * Holds repeat days as a seven-bit mask, the form kept in the alarm's parcel and row, and converts
 * it to Calendar day values and to short names in the locale's week order.
 */
package com.allenia.tetraalarm.provider;

import android.content.Context;

import com.allenia.tetraalarm.Utils;

import java.util.HashSet;

/**
 * The days on which an alarm repeats, by Calendar day value (SUNDAY..SATURDAY).
 */
public final class DaysOfWeek {
    /** Bit day - 1 is set for each repeat day. */
    private int mBits;

    public DaysOfWeek(int bits) {
        mBits = bits;
    }

    public int getBits() {
        return mBits;
    }

    public boolean isRepeating() {
        return mBits != 0;
    }

    public HashSet<Integer> getSetDays() {
        HashSet<Integer> days = new HashSet<>();
        for (int day = 1; day <= 7; day++) {
            // Example: bits 3 set bits 0 and 1, so SUNDAY (1) and MONDAY (2).
            if ((mBits & (1 << (day - 1))) != 0) {
                days.add(day);
            }
        }
        return days;
    }

    public void setDaysOfWeek(boolean value, int... days) {
        for (int day : days) {
            if (value) {
                // Days must be 1 to 7; TUESDAY (3) sets value 4. Setting a day twice changes
                // nothing.
                mBits |= 1 << (day - 1);
            } else {
                mBits &= ~(1 << (day - 1));
            }
        }
    }

    /**
     * The repeat days' short names in week order from firstDay, a Calendar day value; empty when
     * no day repeats.
     */
    public String toString(Context context, int firstDay) {
        HashSet<Integer> days = getSetDays();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // firstDay - 1 is the zero-indexed form Utils takes; with MONDAY (2), position 0 is
            // MONDAY.
            if (days.contains(Utils.getDayOfWeekAt(i, firstDay - 1))) {
                text.append(text.length() == 0 ? "" : ", ").append(Utils.getShortWeekday(i, firstDay - 1));
            }
        }
        return text.toString();
    }
}
