/*
 * Carries one alarm's settings as public fields and moves them between components as a Parcelable;
 * the database row holds the same fields except isNew. Its times string and DaysOfWeek together
 * decide when it next rings, which getNextAlarmTime finds by walking forward day by day from the
 * day of now.
 */
package com.allenia.tetraalarm.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One alarm. "alarm" is its key in bundles and intents. times holds one '0'/'1' flag per
 * 15-minute slot of the day, 96 in all.
 */
public final class Alarm implements Parcelable {
    /** Silence, told apart from a sound that is not set (null). */
    public static final Uri NO_RINGTONE_URI = Uri.EMPTY;
    /** The id of an alarm that is not stored yet. */
    public static final long INVALID_ID = -1;
    /**
     * 24 hours of four 15-minute slots.
     */
    public static final int SLOTS = 96;

    public long id = INVALID_ID;
    /**
     * A fresh char array is all '\0', turned here into 96 '0' flags.
     */
    public String times = new String(new char[SLOTS]).replace('\0', '0');
    public String label = "";
    public Uri alert;
    public boolean vibrate;
    public boolean enabled;
    /** True for an alarm made in the editor. */
    public boolean isNew = true;
    public DaysOfWeek daysOfWeek = new DaysOfWeek(0);

    public Alarm() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a change to one must be made to both.
     */
    private Alarm(Parcel in) {
        id = in.readLong();
        times = in.readString();
        label = in.readString();
        // A null alert round-trips as null.
        alert = in.readParcelable(Uri.class.getClassLoader());
        vibrate = in.readInt() == 1;
        enabled = in.readInt() == 1;
        isNew = in.readInt() == 1;
        daysOfWeek = new DaysOfWeek(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(times);
        out.writeString(label);
        out.writeParcelable(alert, flags);
        out.writeInt(vibrate ? 1 : 0);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(isNew ? 1 : 0);
        out.writeInt(daysOfWeek.getBits());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /** The number of checked slots. */
    public int getAlarmCount() {
        int count = 0;
        for (int i = 0; i < times.length(); i++) {
            if (times.charAt(i) == '1') {
                count++;
            }
        }
        return count;
    }

    /**
     * The first checked slot after now, on a repeat day, or on any day when no day repeats. Without
     * a checked slot there is no such time, and now is returned.
     */
    public Calendar getNextAlarmTime(Calendar now) {
        Calendar day = (Calendar) now.clone();
        // Midnight of now's day, in now's time zone.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Eight days, so a slot earlier than now on today's weekday is found a week later.
        for (int i = 0; i <= 7; i++) {
            // Example: only slot 28 checked, repeat day MONDAY only, now Monday 8:00: today's 7:00
            // is past, days 1 to 6 are not Monday, and day 7 gives next Monday 7:00.
            if (!daysOfWeek.isRepeating()
                    || daysOfWeek.getSetDays().contains(day.get(Calendar.DAY_OF_WEEK))) {
                // Slots are tried in order, so the earliest one after now on this day wins.
                for (int slot = times.indexOf('1'); slot >= 0; slot = times.indexOf('1', slot + 1)) {
                    Calendar time = (Calendar) day.clone();
                    // Example: slot 28 is 28 * 15 = 420 minutes, 7:00.
                    time.add(Calendar.MINUTE, slot * 15);
                    // Strictly after: a slot equal to now is skipped.
                    if (time.after(now)) {
                        return time;
                    }
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The argument itself, not a copy.
        return now;
    }
}
