package com.safedk.android.utils;

import android.util.Log;

/** Stand-in for SafeDK's logger (not served): writes the message to the debug log. */
public final class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
