package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

/**
 * Deletes all history, then reloads the adapter's cursor before notifying, so the list redraws
 * from the emptied table.
 */
public final class ClearHistoryClickListener implements DialogInterface.OnClickListener {
    public final HistoryListFragment fragment;
    public ClearHistoryClickListener(HistoryListFragment fragment){this.fragment=fragment;}
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        HistoryListFragment fragment = this.fragment;
        fragment.database.clearAll();
        fragment.adapter.reloadCursor();
        fragment.adapter.notifyDataSetChanged();
    }
}
