/*
 * Reads every row of the alarm table, ordered by _id, as ContentValues, once
 * AlarmUpdateHandler.EXECUTOR has run the work queued before the call; tests use it to check what
 * the editor stored or deleted.
 */
package com.allenia.tetraalarm.alarms;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.allenia.tetraalarm.provider.AlarmDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: the stored alarms, once the stores and deletes asked so far are done. */
public final class StoredAlarms {
    public static List<ContentValues> read() throws Exception {
        // Submits an empty task and waits up to 10 seconds for it, so that writes queued earlier
        // have run if the executor runs tasks in order; a timeout throws TimeoutException out of
        // read.
        AlarmUpdateHandler.EXECUTOR.submit(() -> { }).get(10, TimeUnit.SECONDS);
        List<ContentValues> rows = new ArrayList<>();
        // The try-with-resources closes both the cursor and the database helper, even when a row
        // fails to copy.
        try (AlarmDatabase database = new AlarmDatabase(RuntimeEnvironment.getApplication());
             Cursor cursor = database.getReadableDatabase().query(AlarmDatabase.TABLE, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
