package jp.ne.telriro.ccice.norikae.multisearch;

import android.os.Bundle;

import route.SearchRecord;
import transit.options.ChangeTimeOptions;

/**
 * The Jorudan URL names the stations, so no station code is looked up.
 */
public class JorudanMultiSearchActivity extends BaseMultiSearchActivity {
	public ChangeTimeOptions searcher;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searcher = new ChangeTimeOptions(findViewById(android.R.id.content), this);
		searcher.bindDetailButton();
	}
	@Override
	public SearchRecord createCondition() {
		return searcher.newRecord();
	}
}
