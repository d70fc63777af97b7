package jp.ne.telriro.ccice.norikae.multisearch;

import android.os.Bundle;

import transitlib.app.common.base.core.params.JorudanSearchParams;
import transitlib.app.common.base.core.params.SearchParams;
import transitlib.app.common.base.core.searcher.JorudanSearcher;

/**
 * hasInvalidStation is set when departure or arrival has no code. It is also set when via is
 * non-empty and has none. && binds tighter than ||, so via is only looked up when non-empty.
 */
public class JorudanMultiSearchActivity extends BaseMultiSearchActivity {
	public JorudanSearcher searcher;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searcher = new JorudanSearcher(this);
		searcher.start();
	}
	@Override
	public SearchParams createCondition() {
		return (SearchParams) searcher.defaultParams.clone();
	}
	@Override
	public void fillSearchParams(SearchParams param, String departure,
			String arrival, String via) {
		super.fillSearchParams(param,departure,arrival,via);
		((JorudanSearchParams) param).hasInvalidStation = findStationCode(((JorudanSearchParams) param).departure) < 0 ||
		findStationCode(((JorudanSearchParams) param).arrival) < 0 ||
		!((JorudanSearchParams) param).via.equals("") && findStationCode(((JorudanSearchParams) param).via) < 0;
	}
}
