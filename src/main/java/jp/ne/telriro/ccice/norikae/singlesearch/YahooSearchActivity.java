package jp.ne.telriro.ccice.norikae.singlesearch;

import android.os.Bundle;
import android.widget.CheckBox;

import d.a.a.a.a.SearchConfigLoader;
import d.a.a.a.a.m.SearchParams;
import d.a.a.a.a.m.YahooSearchParams;
import d.a.a.a.a.n.YahooSearcher;

import jp.ne.telriro.ccice.norikae.R;

public class YahooSearchActivity extends BaseSingleSearchActivity {

    public YahooSearcher searcher;

    @Override
    public void search() {
        // No station lookup happens here and the unresolved flag is not set; the URL is built
        // straight from the read inputs.
        YahooSearchParams params = searcher.params;
        if (readInputs(params, false) == null) {
            return;
        }

        params.url = params.buildUrl();

        openWebView(params);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        searcher = new YahooSearcher(this);
        searcher.initialize();
    }

    @Override
    public void loadSearch(int rowId) {
        super.loadSearch(rowId);
        SearchParams item = SearchConfigLoader.getInstance(searcher.context.getApplicationContext()).getParams(rowId);
        // type 1 is a Yahoo search record
        if (item.type == 1) {
            // The record is cast only when its type is 1. Records of other types are left for the
            // base class alone.
            searcher.load((YahooSearchParams) item);
        }
    }

    @Override
    public void onSearchItemLoaded(SearchParams item) {
        super.onSearchItemLoaded(item);

        CheckBox cbShinkansen = (CheckBox) findViewById(R.id.cbShinkansen);
        if (item instanceof YahooSearchParams) {
            boolean bChecked = ((YahooSearchParams) item).shinkansen;
            if (bChecked) {
                cbShinkansen.setChecked(true);
            } else {
                cbShinkansen.setChecked(false);
            }
        }
    }

    @Override
    public SearchParams readInputs(SearchParams item, boolean saveHistory) {
        // The checkbox value is copied into the item before the base method runs, so the flag is
        // already set on the item it returns or saves.
        CheckBox cbShinkansen = (CheckBox) findViewById(R.id.cbShinkansen);
        if (item instanceof YahooSearchParams) {
            ((YahooSearchParams) item).shinkansen = cbShinkansen.isChecked();
        }
        return super.readInputs(item, saveHistory);
    }
}
