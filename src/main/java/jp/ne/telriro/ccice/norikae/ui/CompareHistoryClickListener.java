/*
 * Collects the history adapter's selected records and shows a toast when there are none; otherwise
 * it hands their ids to the host NorikaeViewer in one intent.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import route.SearchRecord;

/** The history list's compare button: opens the checked rows, in checked order, in the multi result pane. */
public final class CompareHistoryClickListener implements View.OnClickListener {
    public final HistoryListFragment fragment;

    public CompareHistoryClickListener(HistoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        List<SearchRecord> items = fragment.adapter.getSelectedItems();
        if (items.isEmpty()) {
            Toast.makeText(fragment.activity, "比較する履歴を選択して下さい", Toast.LENGTH_SHORT).show();
            return;
        }
        // The ids keep the order of the selected list, e.g. records 7 then 3 give [7, 3].
        int[] rowIds = new int[items.size()];
        for (int i = 0; i < rowIds.length; i++) {
            rowIds[i] = items.get(i).id;
        }
        Intent intent = new Intent();
        intent.putExtra("row_ids", rowIds);
        // referer 2 travels with the ids; the showResult call that follows passes true, which
        // selects the multi pane.
        intent.putExtra("referer", 2);
        ((NorikaeViewer) fragment.requireActivity()).showResult(intent, true);
    }
}
