/*
 * Clamps a typed station-history limit to 1..999. The clamped value is shown in the
 * EditTextPreference and stored in the default SharedPreferences, and the listener returns false
 * so the framework does not save the raw input.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import jp.ne.telriro.ccice.norikae.R;

public class StationHistoryLimitListener implements Preference.OnPreferenceChangeListener {

    public final Context context;

    public final int keyResId = R.string.pref_key_station_history_limit_num;
    public final int maxValue = 999;
    public final int minValue = 1;

    public StationHistoryLimitListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        int num;
        try {
            // Parsing as a double accepts "12.7", truncated to 12, and "1e9". Values beyond int
            // saturate, so "1e20" becomes Integer.MAX_VALUE and is then clamped to 999.
            // Non-numeric text becomes 0 and so ends up as 1.
            num = (int) Double.parseDouble((String) newValue);
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (minValue <= num && num <= maxValue) {
            // good number!
        } else if (maxValue < num) {
            // too big
            num = maxValue;
        } else {
            // too small or not a number
            num = minValue;
        }
        EditTextPreference etPref = (EditTextPreference) preference;
        etPref.setText("" + num);
        SharedPreferences.Editor e = pref.edit();
        String key = context.getText(keyResId).toString();
        e.putString(key, "" + num);
        // commit writes synchronously before the method returns.
        e.commit();
        // false stops the framework from persisting newValue; the clamped string already stored
        // under the key from keyResId is the value that remains.
        return false;
    }
}
