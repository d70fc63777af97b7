/*
 * Asks on a long press whether to delete the pressed history entry, putting the entry's text in
 * the message, and hands the confirm button to HistoryDeleteHandler with kind 0.
 */
package app.search.time;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public final class HistoryLongClickHandler implements View.OnLongClickListener {
    public final MainSearchFragment fragment;

    public HistoryLongClickHandler(MainSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        String message = "選択された履歴（ " + ((TextView) view).getText() + " ）を削除しますか？";
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
        builder.setMessage(message).setPositiveButton("はい", new HistoryDeleteHandler(view, 0)).setNegativeButton("いいえ", null).show();
        // Returning true consumes the long press, so no ordinary click is also sent to the view.
        return true;
    }
}
