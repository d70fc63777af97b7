package jp.ne.telriro.ccice.norikae.multisearch;

import android.os.Bundle;
import android.widget.CheckBox;

import transitlib.app.common.base.core.params.SearchParams;
import transitlib.app.common.base.core.params.YahooSearchParams;
import transitlib.app.common.base.core.searcher.YahooSearcher;

import jp.ne.telriro.ccice.norikae.R;

public class YahooMultiSearchActivity extends BaseMultiSearchActivity {
	public YahooSearcher searcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searcher = new YahooSearcher(this);
		searcher.start();
	}
	
	@Override
	public void onSearchParams(SearchParams param) {
		super.onSearchParams(param);
		CheckBox cbShinkansen = (CheckBox) findViewById(R.id.cbShinkansen);
		if (param instanceof YahooSearchParams) {
			if (((YahooSearchParams) param).useExpress)
				cbShinkansen.setChecked(true);
			else cbShinkansen.setChecked(false);
		}
	}

	@Override
	public SearchParams createCondition() {
		YahooSearchParams param = (YahooSearchParams) searcher.defaultParams.clone();
		// Sets the boolean field from cbUseExpress. onSearch then sets the separate int field.
		param.useExpress = ((CheckBox) findViewById(R.id.cbUseExpress)).isChecked();
		return param;
	}

	@Override
	public void fillSearchParams(SearchParams param, String departure,
			String arrival, String via) {
		super.fillSearchParams(param,departure,arrival,via);
	}
}
