/*
 * Deletes each history record in the given list from the fragment's store by its id, then empties
 * the adapter's selection, reloads its cursor and redraws. The list must hold SearchRecord
 * objects, because any other element fails the cast.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

import java.util.Iterator;
import java.util.List;

import route.SearchRecord;

public final class DeleteSelectedHistoryClickListener implements DialogInterface.OnClickListener {
    public final HistoryListFragment fragment;
    public final List items;

    public DeleteSelectedHistoryClickListener(HistoryListFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            SearchRecord sr = (SearchRecord) it.next();
            fragment.database.deleteById(sr.id);
        }
        // The selection is cleared so that no mark stays behind after its rows are gone.
        fragment.adapter.selected.clear();
        fragment.adapter.reloadCursor();
        fragment.adapter.notifyDataSetChanged();
    }
}
