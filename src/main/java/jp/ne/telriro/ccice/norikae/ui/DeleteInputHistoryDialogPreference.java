/*
 * Settings entry whose confirmation dialog, on OK, empties the stationHistory table of the
 * StationHistory database; Cancel changes nothing, and both paths close through the base
 * preference.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;

import app.station.StationHistory;

public class DeleteInputHistoryDialogPreference extends SimpleDialogPreference {

    public DeleteInputHistoryDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeleteInputHistoryDialogPreference(Context context, AttributeSet attrs,
                                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            StationHistory searchManager = StationHistory.getInstance(getContext());
            SQLiteDatabase db = searchManager.db;
            // A null where clause deletes every row, and marking the transaction successful before
            // endTransaction is what commits the delete.
            db.beginTransaction();
            db.delete("stationHistory", null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        super.onDialogClosed(positiveResult);
    }
}
