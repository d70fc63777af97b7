/*
 * Backs a list view with a list of StationRow objects. getView fills each row's name and rebuilds
 * its stop markers from the row's stops array, passing the line-end flags to each StopStationView.
 */
package jp.ne.telriro.ccice.norikae.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.StationRow;
import jp.ne.telriro.ccice.norikae.ui.StopStationView;

/** The stations of a line as list rows: a stop marker for each column, then the station's name. */
public final class StationListAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<StationRow> rows;

    public StationListAdapter(Context context, ArrayList<StationRow> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public StationRow getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows are recycled, and everything in them is reset below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.station_list_row, parent, false);
        StationRow station = getItem(position);
        ((TextView) row.findViewById(R.id.tvStationName)).setText(station.name);
        LinearLayout markers = row.findViewById(R.id.llStops);
        // Old markers are cleared first, because a recycled row may still carry another station's
        // markers and rows can differ in column count.
        markers.removeAllViews();
        // There is one marker per column: stops {true, false, true} gives three markers, the
        // middle one with stops false. A null stops array throws here.
        for (boolean stops : station.stops) {
            // Inflated against the marker strip without attaching it, then added once its fields
            // are set.
            StopStationView marker = (StopStationView) inflater.inflate(R.layout.stop_station, markers, false);
            marker.isFirst = station.isFirst;
            marker.isLast = station.isLast;
            marker.stops = stops;
            markers.addView(marker);
        }
        return row;
    }
}
