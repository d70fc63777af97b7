/*
 * Suggestion source for an autocomplete field: filtering runs a LIKE query on the adapter's
 * database, and convertToString supplies both each row's text and the text put into the field when
 * a row is picked.
 */
package jp.ne.telriro.ccice.norikae;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * The line-name field's suggestions: the distinct line_name values of rosen_master that contain the
 * typed text, in the order the lines first appear, read through database. Each drop-down row is the
 * layout's TextView with one name, so there are no other columns to map: from and to are not used.
 */
public final class LineNameAdapter extends ResourceCursorAdapter {
    /**
     * Must be set before the first filter runs, because the query reads it without a null check.
     */
    public SQLiteDatabase database;

    public LineNameAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // Flags 0 turns off automatic requery; from and to are dropped here.
        super(context, layout, c, 0);
    }

    /**
     * A null constraint becomes "%%" and lists every name, and typed "ab" becomes "%ab%"; a % or _
     * typed by the user acts as a LIKE wildcard.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // min(rowid) gives each name the _id that a CursorAdapter needs and its first row's order.
        return database.rawQuery("select min(rowid) as _id, line_name from rosen_master where line_name like ?"
                + " group by line_name order by _id", new String[]{"%" + (constraint == null ? "" : constraint) + "%"});
    }

    /**
     * Reads line_name by column name, so the cursor must come from runQueryOnBackgroundThread or
     * have a column of the same name.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("line_name"));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }
}
