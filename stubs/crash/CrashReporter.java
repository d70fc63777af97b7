package crash;

import android.util.Log;

/**
 * Stand-in for the crash-reporting service (Firebase Crashlytics is not served). It keeps the
 * switch and the user id, and logs the exceptions it is handed while reporting is on; nothing is
 * sent anywhere.
 */
public final class CrashReporter {
    public static final CrashReporter instance = new CrashReporter();
    /**
     * False until setEnabled(true); Crashlytics collects by default unless turned off.
     */
    public boolean enabled;
    public String userId = "";

    public static CrashReporter getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void logException(Throwable throwable) {
        if (enabled) {
            Log.e("CrashReporter", "user " + userId, throwable);
        }
    }
}
