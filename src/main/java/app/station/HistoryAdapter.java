/*
 * List adapter over the norikae_history table, newest SAVED_DATE first, that also tracks a
 * multi-selection in the order items were checked. The constructor trims old unstarred rows to the
 * saved-count preference and then opens a cursor. getView reads each row into a SearchRecord,
 * binds it through RouteInfoFragment.bindHistoryView and, in selection mode, shows a checkbox and
 * the item's 1-based pick order. HistoryAdapterCallback reloads the cursor and notifies the list
 * when a bound view reports a change.
 */
package app.station;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.RouteInfoFragment;

import route.SearchRecord;

public final class HistoryAdapter extends BaseAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    public final HistoryStore historyStore;
    /**
     * Keyed by record id. The LinkedHashMap keeps insertion order, which gives the pick numbers
     * shown in tvOrder and the order of getSelectedItems.
     */
    public final LinkedHashMap<Integer, SearchRecord> selected;
    public boolean selectionMode;
    public Cursor cursor;
    public final HistoryAdapterCallback callback;

    public HistoryAdapter(Context context) {
        this.context = context;
        inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        historyStore = HistoryStore.getInstance(context.getApplicationContext());
        // The preference is stored as a string. A value of 0, including the default, or anything
        // negative skips trimming; for example, "50" trims through trimOldUnstarred(50).
        final int saveNum = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_savenum), "0"));
        if (saveNum > 0) {
            historyStore.trimOldUnstarred(saveNum);
        }
        cursor = historyStore.db.query("norikae_history", (String[])null, (String)null, (String[])null, (String)null, (String)null, "SAVED_DATE DESC");
        cursor.getColumnIndex("STAR");
        cursor.getColumnIndex("id");
        selected = new LinkedHashMap<>();
        callback = new HistoryAdapterCallback(this);
    }

    public final List<SearchRecord> getSelectedItems() {
        // Returns the selected records in the order they were checked, leaving out null values.
        return (List<SearchRecord>) (selected.values().stream().filter(new NonNullPredicate())).collect(Collectors.toList());
    }

    public final void reloadCursor() {
        // The old cursor is closed before it is replaced, so each reload leaves only one cursor
        // open.
        if (!cursor.isClosed()) cursor.close();
        cursor = historyStore.db.query("norikae_history", (String[])null, (String)null, (String[])null, (String)null, (String)null, "SAVED_DATE DESC");
    }

    @Override
    public final int getCount()
    {
        return cursor.getCount();
    }

    @Override
    public final Object getItem(final int position) {
        cursor.moveToPosition(position);
        // This moves the one shared cursor, so readHistoryRow reads the row at this position.
        return SearchUtils.readHistoryRow(cursor);
    }

    @Override
    public final long getItemId(final int position) {
        // The id is the list position, not the database id, so ids shift whenever rows are added
        // or removed.
        return (long)position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, so every per-row setting below must be reset on each
        // bind.
        if (convertView == null) convertView = this.inflater.inflate(R.layout.fragment_norikae_info,(ViewGroup)null);
        final SearchRecord record = (SearchRecord)this.getItem(position);
        if (record != null) {
            RouteInfoFragment.bindHistoryView(context, convertView, record, callback);
            final CheckBox cb = (CheckBox)convertView.findViewById(R.id.cbSelected);
            final TextView order = (TextView)convertView.findViewById(R.id.tvOrder);
            final LinearLayout llCheckbox = (LinearLayout)convertView.findViewById(R.id.llCheckbox);
            if (selectionMode) {
                llCheckbox.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked. Otherwise, restoring the state of
                // a recycled row would fire the previous row's listener and change selected.
                cb.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
                final SearchRecord found = selected.getOrDefault(record.id, null);
                cb.setChecked(found != null);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                    {
                        if (isChecked) selected.put(record.id, record);
                        else selected.remove(record.id);
                        // A full redraw is needed because checking or unchecking one row changes
                        // the pick numbers of the others.
                        notifyDataSetChanged();
                    }
                });
                if (found != null) {
                    // The pick number is the id's position in check order, plus one. Example: if
                    // ids 7, 3 and 9 were checked in that order, record 3 shows "2".
                    order.setText("" + ((new ArrayList<Integer>(selected.keySet())).indexOf(record.id) + 1));
                } else {
                    order.setText("");
                }
                ((LinearLayout)convertView.findViewById(R.id.llCheckbox)).setOnClickListener(new EmptyClickListener());
            } else {
                // Outside selection mode the checkbox area is hidden, and the selected map is left
                // as it is.
                llCheckbox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
