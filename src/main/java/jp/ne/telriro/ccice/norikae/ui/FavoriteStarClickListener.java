/*
 * Toggles the star of one history record when its icon is tapped. It flips entry.star between 0
 * and 1, swaps the icon to match, writes the new value to the STAR column of the norikae_history
 * row with that id, and asks the optional listener to refresh. The SearchRecord is changed in
 * place, so anything holding the same object sees the new value.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import app.station.HistoryAdapterCallback;
import app.station.HistoryStore;
import route.SearchRecord;

public final class FavoriteStarClickListener implements View.OnClickListener {
    public final Context context;
    public final SearchRecord entry;
    public final ImageView starView;
    public final RouteInfoFragment.NorikaeInfoListener listener;

    public FavoriteStarClickListener(Context context, SearchRecord entry, ImageView starView, HistoryAdapterCallback listener) {
        this.context = context;
        this.entry = entry;
        this.starView = starView;
        // The HistoryAdapterCallback is stored as a RouteInfoFragment.NorikaeInfoListener, and
        // only its refresh() is used.
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        HistoryStore historyStore = HistoryStore.getInstance(context.getApplicationContext());
        ContentValues contentValues = new ContentValues();
        // Only 0 counts as unstarred, so any other value, such as 2, becomes 0 on a tap.
        if (entry.star == 0) {
            starView.setImageResource(android.R.drawable.btn_star_big_on);
            entry.star = 1;
        } else {
            starView.setImageResource(android.R.drawable.btn_star_big_off);
            entry.star = 0;
        }
        contentValues.put("STAR", entry.star);
        SQLiteDatabase database = historyStore.db;
        database.beginTransaction();
        database.update("norikae_history", contentValues, "id=?", new String[]{Integer.toString(entry.id)});
        database.setTransactionSuccessful();
        database.endTransaction();
        // The listener may be null; RouteInfoFragment passes null when it binds its own view.
        if (listener != null)
        {
            listener.refresh();
        }
    }
}
