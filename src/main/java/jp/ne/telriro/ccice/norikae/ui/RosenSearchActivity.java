/*
 * Lets the user pick a line name from an autocomplete field, then lists that line's stations from
 * a local SQLite table. onCreate opens the database and gives the same handle to the dropdown
 * adapter. Choosing a suggestion sends its text through searchLine to showStations, which queries
 * rosen_master and fills the list view. The database stays open for the life of the screen and is
 * closed in onDestroy.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.station.StationDbHelper;
import jp.ne.telriro.ccice.norikae.LineNameAdapter;
import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.StationRow;
import jp.ne.telriro.ccice.norikae.widget.StationListAdapter;

/**
 * 路線名から駅の一覧を表示するActivity。
 */
public class RosenSearchActivity extends Activity {
	public String tag = "RosenSearchActivity";
	/**
	 * Opened in onCreate, closed in onDestroy, and shared with the line-name adapter.
	 */
	public SQLiteDatabase database; 
	
	public static void searchLine(RosenSearchActivity activity, String lineName){

		activity.showStations(lineName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rosen_main);
	
		//input
		AutoCompleteTextView	input 	= (AutoCompleteTextView) findViewById(R.id.editTextRosen );
	
		//import database
		StationDbHelper importDatabase = new StationDbHelper(this, "station_rosen.zip", "station_rosen", 1);
		database = importDatabase.getWritableDatabase();

		LineNameAdapter adapter = 
				new LineNameAdapter(
						this,
						android.R.layout.simple_dropdown_item_1line,
						null, null, null);
		// The adapter is built with no cursor and gets the shared handle here, so it must not be
		// used after onDestroy closes the database.
		adapter.database = database;

		input.setAdapter(adapter);

		//list click handler
		input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				 // The clicked row's displayed text, converted to a String, is used as the line
				 // name to search.
				 RosenSearchActivity
				 .searchLine(RosenSearchActivity.this, ((TextView)view).getText() + "");
		   }});
	}
	
	@Override
	public void onDestroy() {
		database.close();
		super.onDestroy();
	}
	
	/**
	 * Builds one StationRow per matching row in query order. Every row has a single stop flag set
	 * to true, the first row is marked isFirst, and the last is marked isLast after the loop.
	 */
	public final void showStations(String lineName) {
		//search
		String query = "select * from rosen_master where line_name = ?;";

		Cursor cursor = database.rawQuery(query, new String[] { lineName });	
		int index = cursor.getColumnIndex("station_name");
		ArrayList<StationRow> stations = new ArrayList<StationRow>();
		
		ArrayList<String> header = new ArrayList<String>();
		header.add("各駅停車");
		// There is one header entry, so each row's stops array has length 1; adding headers would
		// widen every row's array.
		final int columnsCount = header.size();

		if(cursor.moveToFirst()){
			int c = 0;
			do{
				StationRow each = new StationRow();

				each.name = cursor.getString(index);
				//列頭だけtrue
				each.isFirst = c++ == 0 ? true : false;
				each.isLast = false;
				
				each.stops = new boolean[columnsCount];
				for(int i = 0; i < columnsCount; i++){
					each.stops[i] = true;
				}
				stations.add(each);

			} while(cursor.moveToNext());
		}
		cursor.close();
		
		String s = "size=" + stations.size() + "";
		
		stations.get(stations.size() -1).isLast = true;

		ListView stationsListView = (ListView) findViewById( R.id.listViewRosen );
		StationListAdapter adapter = new StationListAdapter( getApplicationContext(), stations );
		stationsListView.setAdapter( adapter );
	}

}
