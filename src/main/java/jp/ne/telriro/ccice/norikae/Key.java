/*
 * Returns an app key from native code in the util library, which is loaded when the class is first
 * used.
 */
package jp.ne.telriro.ccice.norikae;

import android.content.Context;
import android.content.pm.PackageManager;

public class Key {
    static {
        System.loadLibrary("util");
    }

    private static native byte[] getAppKey(Context context);

    public static byte[] getVerifiedAppKey(Context context) {
        try {
            // A failed package lookup is only printed, and the native key is requested either way.
            context.getPackageManager().getPackageInfo("jp.ne.telriro.ccice.norikae", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return getAppKey(context);
    }
}
