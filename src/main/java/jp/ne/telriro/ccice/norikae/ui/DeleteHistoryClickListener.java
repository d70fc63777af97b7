/*
 * Reads the adapter's selected records on each click. With none it only shows a toast; otherwise
 * it asks for confirmation in a dialog that shows their count, and leaves the deletion to
 * DeleteSelectedHistoryClickListener.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.view.View;
import android.widget.Toast;

import java.util.List;

import jp.ne.telriro.ccice.norikae.R;
import route.SearchRecord;

/** The history list's delete button: deletes the checked rows after a confirmation. */
public final class DeleteHistoryClickListener implements View.OnClickListener {
    public final HistoryListFragment fragment;

    public DeleteHistoryClickListener(HistoryListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        List<SearchRecord> items = fragment.adapter.getSelectedItems();
        if (items.isEmpty()) {
            Toast.makeText(fragment.activity, "削除する履歴を選択して下さい", Toast.LENGTH_SHORT).show();
            return;
        }
        // The cancel button has no listener, so it only closes the dialog.
        new ThemedAlertDialogBuilder(fragment.activity)
                .setTitle("確認")
                .setMessage("選択した" + items.size() + "件の検索履歴を削除してよろしいですか？")
                .setPositiveButton(R.string.ok, new DeleteSelectedHistoryClickListener(fragment, items))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
