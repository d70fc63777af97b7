/*
 * Dialog button handler that empties the history store with clearAll, whichever button index it
 * gets, then reloads the adapter's cursor and notifies it so the list redraws.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

import app.station.HistoryAdapter;
import app.station.HistoryStore;

public final class ClearHistoryClickListener implements DialogInterface.OnClickListener {
    public final HistoryStore database;
    public final HistoryAdapter adapter;

    public ClearHistoryClickListener(HistoryStore database, HistoryAdapter adapter) {
        this.database = database;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        database.clearAll();
        // Reload comes before notify, so the redraw reads the cleared table and not the rows shown
        // before.
        adapter.reloadCursor();
        adapter.notifyDataSetChanged();
    }
}
