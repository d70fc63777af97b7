/*
 * Reads and writes the app's default SharedPreferences, obtained through App.getAppContext on
 * every call rather than cached. Each write uses commit, which stores the value synchronously
 * before returning, so the caller's thread waits for the disk write. saveSearchCondition stores
 * its value under the key read from the
 * R.string.pref_key_search_result_display_search_condition_v2 resource.
 */
package app.station;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;

// utility for quick access to preferences
public final class Prefs {
    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    public static boolean getBoolean(String key, boolean def) {
        return getDefaultPrefs().getBoolean(key, def);
    }

    public static void saveSearchCondition(String value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putString(App.getAppContext().getString(R.string.pref_key_search_result_display_search_condition_v2), value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getDefaultPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
