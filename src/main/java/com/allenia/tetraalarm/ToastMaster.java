/*
 * One static slot shared by every caller; pass the new toast here before showing it.
 */
package com.allenia.tetraalarm;

import android.widget.Toast;

/**
 * Keeps the toast shown last, so that a new one cancels it.
 */
public final class ToastMaster {
    private static Toast sToast;

    public static void setToast(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = toast;
    }
}
