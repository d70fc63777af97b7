package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.util.AttributeSet;

import d.a.a.a.a.SearchConfigLoader;

import jp.ne.telriro.ccice.norikae.App;

public class DeleteSearchHistoryWithoutStartDialogPreference extends SimpleDialogPreference {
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
            // Only OK runs clearHistoryWithoutStart; Cancel changes nothing. super is called
            // either way, so the base preference finishes closing.
            SearchConfigLoader.getInstance(App.getAppContext()).clearHistoryWithoutStart();
        }
        super.onDialogClosed(positiveResult);
    }
}
