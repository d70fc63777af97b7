/*
 * Asks the user to confirm removing one station from the favorites. It passes itself to
 * DeleteConfirmListener, which then reaches the station name, the list owner and the popup to
 * close.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class DeleteClickListener implements View.OnClickListener {
    public final ItemLongClickListener listener;
    public final String stationName;
    /**
     * The reorder/delete popup, which is dismissed once the deletion is confirmed.
     */
    public final Dialog dialog;


    public DeleteClickListener(ItemLongClickListener listener, String station, Dialog dialog) {
        this.listener = listener;
        this.stationName = station;
        this.dialog = dialog;

    }

    @Override
    public final void onClick(View v) {
        final AlertDialog.Builder builder= new ThemedAlertDialogBuilder(listener.addStationBtn.context);
        builder.setTitle("確認");
        builder.setMessage(stationName +"をお気に入りから削除してよろしいですか？");
        builder.setPositiveButton("OK", new DeleteConfirmListener(this));
        builder.setNegativeButton("キャンセル", null);
        builder.show();

    }
}
