/*
 * Removes a confirmed station from the in-memory favorites, rebinds the list view, deletes its
 * rows from the favoriteStations table inside a transaction, and closes the popup.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.station.FavoriteStationDao;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener listener;

    public DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.listener = deleteClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // List.remove(Object) drops only the first matching entry, while the delete below removes
        // every row whose station equals the name.
        listener.listener.addStationBtn.stationList.remove(listener.stationName);
        ItemLongClickListener.refreshAdapter(listener.listener);
        final FavoriteStationDao atcSetDao= listener.listener.addStationBtn.favoriteStore;

        final SQLiteDatabase db= atcSetDao.db;
        db.beginTransaction();
        final String where = "station=?";
        final String args[] = {listener.stationName};
        db.delete( "favoriteStations", where, args);

        db.setTransactionSuccessful();
        db.endTransaction();
        // Dismissing the popup runs its SaveOnDismissListener, which writes the remaining list
        // back.
        listener.dialog.dismiss();
    }
}
