/*
 * Implements the bulk-search screen with GooSearchParams records. For each pair, the station names
 * are turned into codes by a full-text MATCH query on station_master, and the record is flagged as
 * invalid when any code stays -1. The starting record is a clone of the params of a GooSearcher,
 * which onCreate creates and starts after the base class has built the fields.
 */
package jp.ne.telriro.ccice.norikae.multisearch;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import route.GooSearchParams;
import route.SearchRecord;
import transit.options.GooSearcher;

public class GooMultiSearchActivity extends BaseMultiSearchActivity {
	public GooSearcher searcher;

	@Override
	public void fillSearchParams(SearchRecord param, String departure,
			String arrival, String via) {
		super.fillSearchParams(param, departure, arrival, via);
		((GooSearchParams) param).departureCode = findStationCode(departure);
		((GooSearchParams) param).arrivalCode = findStationCode(arrival);
		// An empty via leaves viaCode at the cloned value, which the check below still reads.
		if (!via.equals(""))
			((GooSearchParams) param).viaCode = findStationCode(via);
		if (((GooSearchParams) param).departureCode == -1
				|| ((GooSearchParams) param).arrivalCode == -1
				|| ((GooSearchParams) param).viaCode == -1)
			((GooSearchParams) param).hasInvalidStation = true;
		else
			((GooSearchParams) param).hasInvalidStation = false;
	}

	@Override
	public SearchRecord createCondition() {
		// Each call returns a separate clone, so the records for different pairs do not share
		// fields.
		return (SearchRecord) searcher.params.clone();
	}

	@Override
	public int findStationCode(String stationName) {
		int stationCode = -1;
		SQLiteDatabase db = stationDb;
		Cursor cResult = db.query("station_master",
				new String[] { "_id", "st_name" }, "st_name" + " MATCH ?",
				new String[] { stationName }, null, null, null);
		int index;
		index = cResult.getColumnIndex("_id");
		// When several rows match, the id of the last row wins. When no row matches, -1 is
		// returned.
		if (cResult.moveToFirst()) {
			do {
				String cTemp = cResult.getString(index);
				stationCode = Integer.parseInt(cTemp);
				String msgstr = stationName + " : Matched stCode = "
						+ stationCode;
			} while (cResult.moveToNext());
		}
		cResult.close();
		return stationCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searcher = new GooSearcher(this);
		searcher.start();
	}

}
