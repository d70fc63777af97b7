package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

/**
 * Deletes every unstarred record and keeps starred ones. It then reloads the cursor so the redrawn
 * list matches the table.
 */
public final class ClearFavoritesClickListener implements DialogInterface.OnClickListener {
    public final HistoryListFragment fragment;
    public ClearFavoritesClickListener(HistoryListFragment fragment) { this.fragment = fragment; }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        HistoryListFragment fragment = this.fragment;
        fragment.database.deleteUnstarred();
        fragment.adapter.reloadCursor();
        fragment.adapter.notifyDataSetChanged();
    }
}
