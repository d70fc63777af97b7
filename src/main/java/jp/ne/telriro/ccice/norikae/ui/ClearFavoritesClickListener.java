/*
 * Dialog button handler that asks the history store to delete its unstarred rows, then reloads the
 * list adapter's cursor and redraws the list, whichever button index it receives.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

import app.station.HistoryAdapter;
import app.station.HistoryStore;

public final class ClearFavoritesClickListener implements DialogInterface.OnClickListener {
    public final HistoryStore database;
    public final HistoryAdapter adapter;

    public ClearFavoritesClickListener(HistoryStore database, HistoryAdapter adapter) {
        this.database = database;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        database.deleteUnstarred();
        // The cursor is reloaded before notifying, so the redraw reads the store as it is after
        // the delete.
        adapter.reloadCursor();
        adapter.notifyDataSetChanged();
    }
}
