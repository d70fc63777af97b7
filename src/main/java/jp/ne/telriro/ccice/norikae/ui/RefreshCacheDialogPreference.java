/*
 * Marks two stored update flags when the user confirms the dialog. On a positive close it sets
 * both PREF_NEED_TO_UPDATE_Y and PREF_NEED_TO_UPDATE_J to true in the default shared preferences.
 * Code that reads these flags acts on them later, and a cancel writes nothing.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * キャッシュの再更新を求めるダイアログ。
 */
public class RefreshCacheDialogPreference extends SimpleDialogPreference {

    public RefreshCacheDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshCacheDialogPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("PREF_NEED_TO_UPDATE_Y", true);
            editor.putBoolean("PREF_NEED_TO_UPDATE_J", true);
            editor.commit();
        }
        // Base handling runs after the flags are committed, and it runs for both outcomes.
        super.onDialogClosed(positiveResult);
    }
}
