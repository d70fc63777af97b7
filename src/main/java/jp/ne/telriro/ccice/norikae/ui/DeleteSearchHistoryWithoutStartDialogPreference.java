/*
 * Settings entry that, when its confirmation dialog closes with OK, calls deleteUnstarred on the
 * HistoryStore fetched with the application context.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.station.HistoryStore;

import jp.ne.telriro.ccice.norikae.App;

public class DeleteSearchHistoryWithoutStartDialogPreference extends SimpleDialogPreference {
    /**
     * Both constructors only pass their arguments to SimpleDialogPreference, so the preference can
     * be inflated from XML with or without a default style attribute.
     */
    public DeleteSearchHistoryWithoutStartDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteSearchHistoryWithoutStartDialogPreference(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Only OK runs deleteUnstarred; Cancel changes nothing. super is called
            // either way, so the base preference finishes closing.
            HistoryStore.getInstance(App.getAppContext()).deleteUnstarred();
        }
        super.onDialogClosed(positiveResult);
    }
}
