/*
 * Implements the bulk-search screen with a SearchOptions object, whose newRecord gives the
 * starting record for every pair. When saved params are loaded, the Shinkansen box is also set if
 * the record is a YahooTransitSearch. The options object is created only after the base onCreate
 * has laid out the screen and the station fields.
 */
package jp.ne.telriro.ccice.norikae.multisearch;

import android.os.Bundle;
import android.widget.CheckBox;

import route.SearchRecord;
import route.YahooTransitSearch;
import transit.options.SearchOptions;

import jp.ne.telriro.ccice.norikae.R;

public class YahooMultiSearchActivity extends BaseMultiSearchActivity {
	public SearchOptions searcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searcher = new SearchOptions(findViewById(android.R.id.content), this);
		searcher.bindDetailButton();
	}
	
	@Override
	public void onSearchParams(SearchRecord param) {
		super.onSearchParams(param);
		CheckBox cbShinkansen = (CheckBox) findViewById(R.id.cbShinkansen);
		// Records of other types leave the Shinkansen box unchanged.
		if (param instanceof YahooTransitSearch) {
			if (((YahooTransitSearch) param).useShinkansen)
				cbShinkansen.setChecked(true);
			else cbShinkansen.setChecked(false);
		}
	}

	@Override
	public SearchRecord createCondition() {
		// The options and the Shinkansen box's choice; onSearch then sets the express box's.
		YahooTransitSearch param = searcher.newRecord();
		return param;
	}

	@Override
	public void fillSearchParams(SearchRecord param, String departure,
			String arrival, String via) {
		super.fillSearchParams(param,departure,arrival,via);
	}
}
