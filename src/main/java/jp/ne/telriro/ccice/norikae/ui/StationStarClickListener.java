/*
 * Builds a confirmation dialog around the long-pressed suggestion's text, and leaves the actual
 * deletion to HistoryDeleteHandler on the positive button.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.view.View;
import android.widget.TextView;

import app.search.time.HistoryDeleteHandler;

/**
 * A long press on a station input's history suggestion asks for confirmation before deleting it
 * from the input history; returning true consumes the press.
 */
public final class StationStarClickListener implements View.OnLongClickListener {
    public final StationInput input;

    public StationStarClickListener(StationInput input) {
        this.input = input;
    }

    @Override
    public boolean onLongClick(View view) {
        // The pressed view must be a TextView, and its text fills the message.
        String message = "選択された履歴（ " + ((TextView) view).getText() + " ）を削除しますか？";
        new ThemedAlertDialogBuilder(input.context)
                .setMessage(message)
                .setPositiveButton("はい", new HistoryDeleteHandler(view, StationInput.DEFAULT_INDEX + 1))
                .setNegativeButton("いいえ", null)
                .show();
        // Returning true keeps the long press from being handled any further, such as also
        // counting as a plain click.
        return true;
    }
}
