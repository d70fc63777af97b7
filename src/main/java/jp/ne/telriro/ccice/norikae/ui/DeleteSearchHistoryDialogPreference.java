/*
 * Settings entry whose confirmation dialog, on OK, calls clearAll on HistoryStore; Cancel changes
 * nothing, and both paths pass the close on to the base preference.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.station.HistoryStore;

import jp.ne.telriro.ccice.norikae.App;

public class DeleteSearchHistoryDialogPreference extends SimpleDialogPreference {
    public DeleteSearchHistoryDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteSearchHistoryDialogPreference(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The store is looked up with the application context, not with the preference's own
            // context.
            HistoryStore.getInstance(App.getAppContext()).clearAll();
        }
        super.onDialogClosed(positiveResult);
    }
}
