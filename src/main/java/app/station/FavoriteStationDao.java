/*
 * Saves and loads the ordered list of favourite station names in the favoriteStations table of the
 * shared history database. saveFavorites stores each name with its list position as listindex, and
 * loadFavorites reads the names back sorted by listindex, so the order survives a round trip.
 */
package app.station;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class FavoriteStationDao {
    public final SQLiteDatabase db;

    public FavoriteStationDao(Context context)
    {
        HistoryDbHelper repository = HistoryDbHelper.getInstance(context.getApplicationContext());
        context.getApplicationContext();
        // The database comes from the singleton HistoryDbHelper, so this object shares one
        // connection with the other history classes.
        this.db = repository.getWritableDatabase();
    }

    public final void saveFavorites(ArrayList<String> favorites) {
        db.beginTransaction();
        // The loop runs from the last index down, so a name listed twice ends with its earliest
        // position. Example: for [A, B, A], A is written with 2, then B with 1, then A with 0.
        for (int i = favorites.size() - 1; i >= 0; --i) {
            ContentValues values = new ContentValues();
            values.put("station", favorites.get(i));
            values.put("listindex", i);
            // replace is keyed on the station primary key, so a stored name gets its listindex
            // overwritten instead of a duplicate row. Names absent from the new list keep their
            // old rows and still load.
            db.replace("favoriteStations", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final ArrayList<String> loadFavorites() {
        db.beginTransaction();
        Cursor c = db.query("favoriteStations", new String[]{"station"}, null, null, null, null, "listindex ASC ");
        ArrayList<String> favoriteStations = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                String station = c.getString(0);
                favoriteStations.add(station);
            } while (c.moveToNext());
        }
        c.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        return favoriteStations;
    }
}
