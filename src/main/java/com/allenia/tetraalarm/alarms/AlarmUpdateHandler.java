/*
 * Runs alarm inserts, updates and deletes as tasks on one shared background thread, each task
 * opening the database through this handler's helper and closing it when done. An update can then
 * post a saved toast to a looper thread, handing it to ToastMaster so it replaces any toast still
 * showing.
 */
package com.allenia.tetraalarm.alarms;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allenia.tetraalarm.R;
import com.allenia.tetraalarm.ToastMaster;
import com.allenia.tetraalarm.provider.Alarm;
import com.allenia.tetraalarm.provider.AlarmDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores and deletes alarms off the UI thread.
 */
public class AlarmUpdateHandler {
    /** One thread, so the changes run in the order asked and an update sees the id of the insert. */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final Handler mToastHandler;
    private final AlarmDatabase mDatabase;

    /**
     * @param toastHandler where the saved toast is shown; null for the main thread
     */
    public AlarmUpdateHandler(Context context, Handler toastHandler) {
        // Application context, so queued tasks keep no activity alive.
        mContext = context.getApplicationContext();
        mToastHandler = toastHandler != null ? toastHandler : new Handler(Looper.getMainLooper());
        mDatabase = new AlarmDatabase(mContext);
    }

    /**
     * Stores the alarm as it is now: inserted the first time, its row updated after that.
     *
     * @param popToast show a toast once it is stored
     * @param minorUpdate true for a change of one setting; it is stored the same way
     */
    public void asyncUpdateAlarm(final Alarm alarm, final boolean popToast, boolean minorUpdate) {
        // Columns are read now on the caller's thread, so edits made before the task runs are not
        // stored; the id is still read later, inside store.
        final ContentValues values = AlarmDatabase.toValues(alarm);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // May set alarm.id, here on the executor thread.
                mDatabase.store(alarm, values);
                // Closing after each task is fine: the next getWritableDatabase reopens it.
                mDatabase.close();
                if (popToast) {
                    // Toasts need a looper thread, so this posts instead of showing from the
                    // executor.
                    mToastHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(mContext, R.string.alarm_saved, Toast.LENGTH_SHORT);
                            ToastMaster.setToast(toast);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    public void asyncDeleteAlarm(final Alarm alarm) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mDatabase.delete(alarm);
                mDatabase.close();
            }
        });
    }
}
