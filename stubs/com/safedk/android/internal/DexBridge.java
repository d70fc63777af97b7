package com.safedk.android.internal;

import android.content.Context;

/** Stand-in for SafeDK's start-up hook (not served): there is no SDK monitor to start. */
public final class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
