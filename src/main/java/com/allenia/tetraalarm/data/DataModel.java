/*
 * Process-wide settings store over a private preferences file, used to give new alarms a sound and
 * to name sounds for display. Every instance method but setContext needs the context that
 * setContext keeps.
 */
package com.allenia.tetraalarm.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.allenia.tetraalarm.R;
import com.allenia.tetraalarm.provider.Alarm;

/**
 * The app's settings that outlive one alarm: the default alarm sound and the titles of sounds.
 */
public final class DataModel {
    private static final DataModel sDataModel = new DataModel();
    private static final String KEY_DEFAULT_ALARM_RINGTONE_URI = "default_alarm_ringtone_uri";

    private Context mContext;

    public static DataModel getDataModel() {
        return sDataModel;
    }

    /** Called by the activity that starts the app, before the model is used. */
    public void setContext(Context context) {
        // Application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The sound of a new alarm: the one chosen last, or the system alarm sound. */
    public Uri getDefaultAlarmRingtoneUri() {
        String uri = getPreferences().getString(KEY_DEFAULT_ALARM_RINGTONE_URI, null);
        // An absent key falls back to the system's default alarm sound URI.
        return uri == null ? Settings.System.DEFAULT_ALARM_ALERT_URI : Uri.parse(uri);
    }

    public void setDefaultAlarmRingtoneUri(Uri uri) {
        // uri must be non-null; apply writes to disk in the background, but the next read already
        // sees the value.
        getPreferences().edit().putString(KEY_DEFAULT_ALARM_RINGTONE_URI, uri.toString()).apply();
    }

    public String getAlarmRingtoneTitle(Uri uri) {
        if (Alarm.NO_RINGTONE_URI.equals(uri)) {
            return mContext.getString(R.string.silent);
        }
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
        // Without a Ringtone for the URI, its last path segment, such as a copied file's name,
        // stands in.
        return ringtone != null ? ringtone.getTitle(mContext) : uri.getLastPathSegment();
    }
}
