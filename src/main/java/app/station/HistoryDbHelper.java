/*
 * The single SQLiteOpenHelper for the history_db database at schema version 5, holding station
 * history, route search history and favourite stations. onCreate builds the version-5 schema
 * directly, while onUpgrade runs each step after the old version in turn, so both paths end with
 * the same tables and indexes. getInstance returns one shared helper to every caller.
 */
package app.station;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class HistoryDbHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance under the class lock.
     */
    public static HistoryDbHelper instance;

    public HistoryDbHelper(Context context) {
        super(context, "history_db", (SQLiteDatabase.CursorFactory)null, 5);
    }

    public static synchronized HistoryDbHelper getInstance(Context ctx) {
        if (instance == null) {
            // The first caller's context is the one the helper keeps. FavoriteStationDao and
            // HistoryAdapter pass the application context.
            instance = new HistoryDbHelper(ctx);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table stationHistory(id INTEGER PRIMARY KEY,station TEXT,station_kana TEXT,last_used INTEGER,countnum INTEGER);");
        db.execSQL("create table norikae_history(id INTEGER PRIMARY KEY,ON_STATTION TEXT,OFF_STATION TEXT,BY_STATION TEXT,ON_STATION_CODE INTEGER,OFF_STATION_CODE INTEGER,BY_STATION_CODE INTEGER,SEARCH_DATE INTEGER,SEARCH_TYPE INTEGER,DISPLAY_SORT INTEGER,USE_EXPRESS INTEGER,USE_SPECIFIED_SHEET INTEGER,DISPLAY_NUM INTEGER,SAVED_DATE INTEGER, HTML_FILENAME TEXT, URL TEXT, STAR INTEGER, ENGINE_ID INTEGER NOT NULL DEFAULT 0, WALK_SPEED INTEGER, USE_SHINKANSEN INTEGER, USE_AIR_PLAIN INTEGER, USE_HIGHWAY_BUS INTEGER, USE_LOCAL_BUS INTEGER, USE_FERRY INTEGER );");
        db.execSQL("create table favoriteStations (_id INTEGER ,listindex INTEGER,station TEXT PRIMARY KEY,station_kana TEXT,last_used INTEGER,type INTEGER,countnum INTEGER);");
        // station_kana_norm and its indexes are added with the same statements as upgrade step 4,
        // so new and upgraded databases match.
        db.execSQL("alter table stationHistory add column station_kana_norm TEXT");
        db.execSQL("CREATE INDEX station_kana_index ON stationHistory(station_kana)");
        db.execSQL("CREATE INDEX station_kana_norm_index ON stationHistory(station_kana_norm)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 lacks STAR, and the later checks use <=, so a version-1 database runs all
        // four blocks. Example: oldVersion 3 runs only the <=3 and <=4 blocks.
        if (oldVersion == 1) {
            db.execSQL("alter table norikae_history add column STAR INTEGER ");
        }
        if (oldVersion <= 2) {
            db.execSQL("create table favoriteStations (_id INTEGER ,listindex INTEGER,station TEXT PRIMARY KEY,station_kana TEXT,last_used INTEGER,type INTEGER,countnum INTEGER);");
        }
        if (oldVersion <= 3) {
            // SQLite needs a non-null default to add a NOT NULL column, so existing rows get
            // ENGINE_ID 0.
            db.execSQL("alter table norikae_history add column ENGINE_ID INTEGER NOT NULL DEFAULT 0");
            db.execSQL("alter table norikae_history add column WALK_SPEED INTEGER ");
            db.execSQL("alter table norikae_history add column USE_SHINKANSEN INTEGER ");
            db.execSQL("alter table norikae_history add column USE_AIR_PLAIN INTEGER ");
            db.execSQL("alter table norikae_history add column USE_HIGHWAY_BUS INTEGER ");
            db.execSQL("alter table norikae_history add column USE_LOCAL_BUS INTEGER ");
            db.execSQL("alter table norikae_history add column USE_FERRY INTEGER ");
        }
        if (oldVersion <= 4) {
            db.execSQL("alter table stationHistory add column station_kana_norm TEXT");
            db.execSQL("CREATE INDEX station_kana_index ON stationHistory(station_kana)");
            db.execSQL("CREATE INDEX station_kana_norm_index ON stationHistory(station_kana_norm)");
        }
    }
}
