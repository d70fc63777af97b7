/*
 * Keeps a per-station usage count in the stationHistory table of HistoryDbHelper's database and
 * returns the stations that match a typed prefix, ranked by last_used + countnum. recordUse
 * increments a station's count or inserts it with count 1, storing the time in Unix seconds and
 * the kana reading it finds in station_master through StationDbHelper. suggest answers the history
 * part of StationAdapter's filter. One shared instance keeps the application context and the
 * writable handle opened in the constructor.
 */
package app.station;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import app.holiday.KanaUtils;

public final class StationHistory {
    public static StationHistory instance;
    public final Context context;
    public final SQLiteDatabase db;

    public StationHistory(Context context2) {
        this.db = HistoryDbHelper.getInstance(context2.getApplicationContext()).getWritableDatabase();
        this.context = context2.getApplicationContext();
    }

    public static synchronized StationHistory getInstance(Context context2) {
        if (instance == null) {
            instance = new StationHistory(context2);
        }
        return instance;
    }

    public final void recordUse(String str) {
        // An empty name is ignored, so nothing is written.
        if (str.length() == 0) {
            return;
        }
        Cursor rawQuery = this.db.rawQuery("select countnum from stationHistory where station=?", new String[]{str});
        // The stored count is read as text and parsed; 0 means the station has no row yet, which
        // selects the insert below.
        long parseInt = rawQuery.moveToFirst() ? (long) Integer.parseInt(rawQuery.getString(rawQuery.getColumnIndex("countnum"))) : 0;
        rawQuery.close();
        Date date = new Date();
        long lastUsed = date.getTime() / 1000;
        SQLiteDatabase sQLiteDatabase = this.db;
        Cursor rawQuery2 = sQLiteDatabase.rawQuery("select max(id ) maxid from stationHistory", null);
        // max(id) is null on an empty table, so the first row gets id 1 and each later insert gets
        // the current maximum plus one.
        int parseInt2 = rawQuery2.moveToFirst() ? (rawQuery2.getString(rawQuery2.getColumnIndex("maxid")) != null ? Integer.parseInt(rawQuery2.getString(rawQuery2.getColumnIndex("maxid"))) : 0) : 0;
        rawQuery2.close();
        int i = parseInt2 + 1;
        SQLiteDatabase stationDb = StationDbHelper.getInstance(this.context).getWritableDatabase();
        String str3 = "";
        // An exact name match is tried first, then a prefix LIKE match; with neither, the kana is
        // the empty string.
        Cursor query = stationDb.query("station_master", new String[]{"st_kana"}, "st_name = ?", new String[]{str}, null, null, null);
        String string;
        if (query.moveToFirst()) {
            string = query.getString(query.getColumnIndex("st_kana"));
            query.close();
        } else {
            query.close();
            Cursor query2 = stationDb.query("station_master", new String[]{"st_kana"}, "st_name LIKE ?", new String[]{str.concat("%")}, null, null, null);
            string = query2.moveToFirst() ? query2.getString(query2.getColumnIndex("st_kana")) : str3;
            query2.close();
        }
        String convertKana = KanaUtils.convertKana(string);
        String sql;
        Object[] bindArgs;
        if (parseInt == 0) {
            // The values are positional, so they must follow the table's column order: id, name,
            // kana, seconds, a count of 1, and the converted kana.
            sql = "insert into stationHistory values(?,?,?,?,1,?);";
            bindArgs = new Object[]{i, str, string, lastUsed, convertKana};
        } else {
            sql = "update stationHistory set countnum=?, last_used=?, station_kana_norm=? where station=?";
            bindArgs = new Object[]{parseInt + 1, lastUsed, convertKana, str};
        }
        SQLiteDatabase sQLiteDatabase2 = this.db;
        sQLiteDatabase2.beginTransaction();
        sQLiteDatabase2.execSQL(sql, bindArgs);
        sQLiteDatabase2.setTransactionSuccessful();
        sQLiteDatabase2.endTransaction();
    }

    public final ArrayList suggest(int i, String str, boolean z) {
        ArrayList arrayList = new ArrayList<>();
        String sql;
        String[] args;
        if (z) {
            // Priority adds seconds to a use count, so one second of recency weighs as much as one
            // extra use: last_used 1000 with count 3 and last_used 1002 with count 1 both score
            // 1003.
            sql = "select sh.id, sh.station from stationHistory sh, (select id, last_used + countnum priority from stationHistory) pr where sh.id = pr.id and sh.station like ? and sh.countnum >= 1 order by pr.priority desc";
            args = new String[]{str + "%"};
        } else {
            String condition;
            if (str.length() > 0) {
                char charAt = str.charAt(str.length() - 1);
                // The pattern is chosen as in StationAdapter: a last character that is a key of
                // KanaUtils.dakutenToPlain matches the raw kana only, and anything else also tries
                // the converted form.
                if (KanaUtils.dakutenToPlain.containsKey(charAt)) {
                    condition = "sh.station_kana like ?";
                    args = new String[]{str + "%"};
                } else {
                    condition = "( sh.station_kana_norm like ? or sh.station_kana like ?)";
                    args = new String[]{KanaUtils.convertKana(str) + "%", str + "%"};
                }
            } else {
                condition = "( sh.station_kana_norm like ? or sh.station_kana like ?)";
                args = new String[]{KanaUtils.convertKana(str) + "%", str + "%"};
            }
            sql = "select sh.id, sh.station, sh.station_kana from stationHistory sh, (select id, last_used + countnum priority from stationHistory) pr where sh.id = pr.id and " + condition + " and sh.countnum >= 1 order by pr.priority desc";
        }
        Cursor rawQuery = this.db.rawQuery(sql, args);
        int i2 = 0;
        int i3 = 0;
        while (true) {
            // The station column is located by name, and is accepted with or without the sh.
            // prefix.
            if (i3 >= rawQuery.getColumnCount()) {
                i3 = -1;
                break;
            } else if (rawQuery.getColumnName(i3).equals("sh.station") || rawQuery.getColumnName(i3).equals("station")) {
                break;
            } else {
                i3++;
            }
        }
        if (rawQuery.moveToFirst()) {
            do {
                arrayList.add(rawQuery.getString(i3));
            } while (++i2 <= i && rawQuery.moveToNext());
        }
        rawQuery.close();
        return arrayList;
    }
}
