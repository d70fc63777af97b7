/*
 * Writes the whole in-memory favorites list to FavoriteStationDao when the reorder/delete popup
 * closes, so order changes from the move buttons are persisted in one step.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

public final class SaveOnDismissListener implements DialogInterface.OnDismissListener {

    public final ItemLongClickListener listener;

    public SaveOnDismissListener(ItemLongClickListener itemLongClickListener) {
        this.listener = itemLongClickListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        //リストの順番を変更後、保存
        listener.addStationBtn.favoriteStore.saveFavorites(listener.addStationBtn.stationList);

    }
}
