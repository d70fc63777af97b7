/*
 * Deletes a station from the search history once the user confirms the dialog. The station name is
 * the text of the long-pressed view, and every stationHistory row with exactly that name is
 * removed inside a transaction on the shared StationHistory database. The kind given by the caller
 * picks a branch, but both branches run the same delete.
 */
package app.search.time;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import app.station.StationHistory;

import jp.ne.telriro.ccice.norikae.App;

public final class HistoryDeleteHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final View view;


    /**
     * The view must be a TextView whose text is the station name; kind is only compared in
     * onClick.
     */
    public HistoryDeleteHandler(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int type = kind;
        switch (type) {
            case 0:
                StationHistory store = StationHistory.getInstance(App.getAppContext());
                String text = (String) ((TextView) view).getText();
                SQLiteDatabase db = store.db;
                // The transaction is marked successful before it ends, so the delete is committed;
                // no matching row means zero rows are deleted and nothing else changes.
                db.beginTransaction();
                db.delete("stationHistory", "station = ?", new String[]{text});
                db.setTransactionSuccessful();
                db.endTransaction();
                break;
            default:
                StationHistory store2 = StationHistory.getInstance(App.getAppContext());
                String text2 = (String) ((TextView) view).getText();
                SQLiteDatabase db2 = store2.db;
                db2.beginTransaction();
                db2.delete("stationHistory", "station = ?", new String[]{text2});
                db2.setTransactionSuccessful();
                db2.endTransaction();
                break;
        }
    }
}
