/*
 * Stores saved route-search history rows in the norikae_history table of the database from
 * HistoryDbHelper, together with HTML files whose paths are kept in the HTML_FILENAME column. One
 * shared instance opens the writable database once, in its constructor, and every method uses that
 * handle. deleteUnstarred, deleteById and trimOldUnstarred first query the HTML_FILENAME values of
 * the rows they will remove and pass that cursor to deleteHtmlFiles, which deletes the files and
 * closes the cursor; only then do they delete the rows inside a transaction. clearAll instead
 * hands the configured save directory to KanaUtils.clearDirectory. Lookups return a row id, or -1
 * when nothing matches, or a SearchRecord built by SearchUtils.readHistoryRow.
 */
package app.station;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Map;

import app.holiday.KanaUtils;
import jp.ne.telriro.ccice.norikae.R;
import route.SearchRecord;

public final class HistoryStore {
    /**
     * The single shared store, created on the first getInstance call.
     */
    public static HistoryStore instance;
    /**
     * Writable handle opened once in the constructor and reused by every method; it is not closed
     * anywhere in this class.
     */
    public SQLiteDatabase db = null;
    public final Context context;

    public HistoryStore(Context context2) {
        this.context = context2;
        // The helper gets the application context, so it does not keep a reference to whatever
        // context created the store.
        this.db = HistoryDbHelper.getInstance(this.context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * Walks every row from the first and deletes the file named in HTML_FILENAME if it exists; a
     * row with no name is passed over. The cursor must contain that column, and is closed here.
     */
    public static void deleteHtmlFiles(Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                String htmlFilename = cursor.getString(cursor.getColumnIndex("HTML_FILENAME"));
                if (htmlFilename == null) {
                    // Inside a do-while, continue jumps to the while condition, so moveToNext
                    // still runs and the loop goes on to the next row.
                    continue;
                }
                File file = new File(htmlFilename);
                if (file.exists()) {
                    file.delete();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Synchronized so two threads making the first call cannot build two stores; only the context
     * from that first call is kept, and contexts passed later are ignored.
     */
    public static synchronized HistoryStore getInstance(Context context2) {
        if (instance == null) {
            instance = new HistoryStore(context2);
        }
        return instance;
    }

    /**
     * Returns the new row id cast to int, or -1 when SQLiteDatabase.insert fails; the single
     * insert is committed when endTransaction runs after setTransactionSuccessful.
     */
    public final int insertHistory(ContentValues contentValues) {
        SQLiteDatabase sQLiteDatabase = this.db;
        sQLiteDatabase.beginTransaction();
        long insert = sQLiteDatabase.insert("norikae_history", "", contentValues);
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
        return (int) insert;
    }

    public final void clearAll() {
        // The save directory comes from the pref_key_save_dir preference and defaults to the app's
        // internal files directory; it is handled as a whole rather than by reading HTML_FILENAME
        // row by row.
        String string = PreferenceManager.getDefaultSharedPreferences(this.context).getString((String) this.context.getText(R.string.pref_key_save_dir), this.context.getFilesDir().getAbsolutePath());
        KanaUtils.clearDirectory(new File(string));
        SQLiteDatabase sQLiteDatabase = this.db;
        sQLiteDatabase.beginTransaction();
        // A null where clause deletes every row, starred ones included.
        sQLiteDatabase.delete("norikae_history", null, null);
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
    }

    public final void deleteUnstarred() {
        // The same argument array is used for the file query and for the delete, so both select
        // exactly the rows whose STAR is 0.
        String[] strArr = {"0"};
        SQLiteDatabase sQLiteDatabase = this.db;
        Cursor query = sQLiteDatabase.query("norikae_history", new String[]{"HTML_FILENAME"}, "STAR=?", strArr, null, null, null);
        // Files go first, because once the rows are deleted their file names can no longer be
        // read.
        deleteHtmlFiles(query);
        sQLiteDatabase.beginTransaction();
        sQLiteDatabase.delete("norikae_history", "STAR=?", strArr);
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
    }

    public final void deleteById(int i) {
        String[] strArr = {Integer.toString(i)};
        SQLiteDatabase sQLiteDatabase = this.db;
        Cursor query = sQLiteDatabase.query("norikae_history", new String[]{"HTML_FILENAME"}, "id=?", strArr, null, null, null);
        deleteHtmlFiles(query);
        sQLiteDatabase.beginTransaction();
        sQLiteDatabase.delete("norikae_history", "id=?", strArr);
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
    }

    public final void trimOldUnstarred(int i) {
        // Ordering newest first with LIMIT -1 OFFSET i skips the i newest unstarred rows and
        // selects all the rest, since SQLite treats a negative LIMIT as no limit. For example,
        // with 8 unstarred rows and i = 5 the 3 oldest are selected; i = 0 selects every unstarred
        // row.
        String str = "select HTML_FILENAME from norikae_history  where STAR='0' order by SAVED_DATE desc LIMIT -1 OFFSET " + i + " ;";
        SQLiteDatabase sQLiteDatabase = this.db;
        Cursor rawQuery = sQLiteDatabase.rawQuery(str, null);
        deleteHtmlFiles(rawQuery);
        sQLiteDatabase.beginTransaction();
        // The subquery repeats the same filter, order and offset, so the deleted rows are the ones
        // whose files were just removed; starred rows are never touched.
        sQLiteDatabase.execSQL("delete from norikae_history where STAR='0' and id in ( select id from norikae_history where STAR='0' order by SAVED_DATE desc LIMIT -1 OFFSET " + i + " );");
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
    }

    public final SearchRecord getHistory(int i) {
        SearchRecord searchRecord;
        Cursor query = this.db.query("norikae_history", null, "id=?", new String[]{"" + i}, null, null, null);
        if (query.moveToFirst()) {
            searchRecord = SearchUtils.readHistoryRow(query);
            query.close();
            // Only a non-empty HTML_FILENAME is read, and the file text replaces label only when
            // it is non-empty; otherwise the label read from the row stays.
            if (!(searchRecord.htmlFilename == null || searchRecord.htmlFilename.length() == 0)) {
                String readFileText = KanaUtils.readFileText(searchRecord.htmlFilename);
                if (!(readFileText == null || readFileText.length() == 0)) {
                    searchRecord.label = readFileText;
                }
            }
        } else {
            query.close();
            // Null means no row has that id.
            searchRecord = null;
        }
        return searchRecord;
    }

    /**
     * Builds a clause like "URL=? and STAR=?" from the keys in the order valueSet yields them,
     * binds each value's toString, and returns the id of the first row the query returns, or -1.
     * For example, {URL: "u", STAR: 1} gives the arguments ["u", "1"].
     */
    public final int findId(ContentValues contentValues) {
        SQLiteDatabase sQLiteDatabase = this.db;
        String[] strArr = new String[contentValues.size()];
        int i = 0;
        String str = "";
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            if (i != 0) {
                str = str + " and ";
            }
            String str2 = entry.getKey();
            str = str + str2 + "=?";
            if (contentValues.get(str2) != null) {
                strArr[i] = contentValues.get(str2).toString();
                i++;
            }
        }
        Cursor query = sQLiteDatabase.query("norikae_history", null, str, strArr, null, null, null);
        int i2 = -1;
        if (query.moveToFirst()) {
            i2 = query.getInt(query.getColumnIndex("id"));
        }
        query.close();
        return i2;
    }

    /**
     * Returns the id of the first row whose URL equals the argument, or -1 when none does.
     */
    public final int findIdByUrl(String str) {
        Cursor query = this.db.query("norikae_history", null, "URL=?", new String[]{str}, null, null, null);
        int i = -1;
        if (query.moveToFirst()) {
            i = query.getInt(query.getColumnIndex("id"));
        }
        query.close();
        return i;
    }

    public final SearchRecord findByEngineId(int i) {
        // All rows, newest SAVED_DATE first, so position 0 is the newest entry.
        Cursor query = this.db.query("norikae_history", null, null, null, null, null, "SAVED_DATE DESC");
        if (query.moveToFirst()) {
            // Looks through the six newest entries for one of the given engine; otherwise the newest is used.
            int checked = 0;
            int position;
            while (true) {
                int next = checked + 1;
                // checked runs from 0 to 5, so at most six rows are compared. A match on the third
                // newest row sets position to 2; running out of rows or of checks sets position to
                // -1.
                if (checked <= 5) {
                    if (query.getInt(query.getColumnIndex("ENGINE_ID")) == i) {
                        position = query.getPosition();
                        break;
                    }
                    if (query.moveToNext()) {
                        checked = next;
                        continue;
                    }
                }
                position = -1;
                break;
            }
            // Position 0 (the newest row matched) and -1 (no match) both take moveToFirst; for 0
            // that is the same row, and for -1 the newest row is returned.
            if (position > 0) {
                query.moveToPosition(position);
            } else {
                query.moveToFirst();
            }
            SearchRecord fromCursor = SearchUtils.readHistoryRow(query);
            query.close();
            return fromCursor;
        }
        query.close();
        // Null only when the table is empty.
        return null;
    }
}
