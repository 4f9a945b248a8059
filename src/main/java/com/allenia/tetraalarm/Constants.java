/*
 * Shared string constants (intent action names, extra keys and path strings) kept in one place so
 * senders and receivers match exactly.
 */
package com.allenia.tetraalarm;

public class Constants {
    public static final String SNOOZE_ALARM = "com.allenia.tetraalarm.snooze";
    /**
     * AlarmActivity registers the receiver that finishes it for this action, and its DismissAlarm
     * handler broadcasts it.
     */
    public static final String STOP_ALARM = "com.allenia.tetraalarm.stop";

    public static final String DISMISS_ALARM = "com.allenia.tetraalarm.dismiss";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TIME = "time";
    public static final String KEY_INSTANCE = "instance";

    public static final String PATH_DISMISS = "/dismissnotification";
    public static final String PATH_NOTIFICATION = "/alarm";
}
