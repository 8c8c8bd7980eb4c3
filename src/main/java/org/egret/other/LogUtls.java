/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package org.egret.other;

import android.util.Log;

public class LogUtls {
    private static final String TAG = "fxdmx";

    /**
     * Message goes to Log.d at debug level.
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }
}
