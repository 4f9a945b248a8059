/*
 * SQLite storage for alarms: creates the table, flattens an Alarm into column values and inserts,
 * updates or deletes its row by id. store gives an alarm its row id on its first save, which later
 * saves and deletes use.
 */
package com.allenia.tetraalarm.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The alarms table: one row an alarm, its id the row's _id.
 */
public final class AlarmDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "alarms";

    public AlarmDatabase(Context context) {
        // The table is created on the first getWritableDatabase call.
        super(context, "alarms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " times TEXT NOT NULL, label TEXT, alert TEXT, vibrate INTEGER NOT NULL,"
                + " enabled INTEGER NOT NULL, daysofweek INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }

    /** The columns of a row, read from the alarm at the time of the call. */
    public static ContentValues toValues(Alarm alarm) {
        ContentValues values = new ContentValues();
        values.put("times", alarm.times);
        values.put("label", alarm.label);
        // An unset sound becomes SQL NULL; isNew has no column.
        values.put("alert", alarm.alert == null ? null : alarm.alert.toString());
        values.put("vibrate", alarm.vibrate ? 1 : 0);
        values.put("enabled", alarm.enabled ? 1 : 0);
        values.put("daysofweek", alarm.daysOfWeek.getBits());
        return values;
    }

    /** Inserts the alarm and keeps its new id the first time, updates its row after that. */
    public void store(Alarm alarm, ContentValues values) {
        if (alarm.id == Alarm.INVALID_ID) {
            // insertOrThrow throws on failure instead of returning -1, so a failed insert never
            // leaves INVALID_ID looking stored.
            alarm.id = getWritableDatabase().insertOrThrow(TABLE, null, values);
        } else {
            // An id that matches no row changes nothing and raises no error.
            getWritableDatabase().update(TABLE, values, "_id = ?", new String[] {String.valueOf(alarm.id)});
        }
    }

    public void delete(Alarm alarm) {
        // An unsaved alarm, id -1, matches no row, since inserted ids are positive.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[] {String.valueOf(alarm.id)});
    }
}
