/*
 * Runs a single route search on the Yahoo engine. onSearch takes a fresh record from the
 * SearchOptions helper, fills it through readInputs, builds its URL and hands it to
 * showSearchResult. The Shinkansen checkbox is kept in step with the record both ways: readInputs
 * copies the box into the record, and onSearchParams copies the record into the box.
 */
package jp.ne.telriro.ccice.norikae.singlesearch;

import android.os.Bundle;
import android.widget.CheckBox;

import app.station.HistoryStore;
import route.SearchRecord;
import route.YahooTransitSearch;
import transit.options.SearchOptions;

import jp.ne.telriro.ccice.norikae.R;

public class YahooSearchActivity extends BaseSingleSearchActivity {

    public SearchOptions searcher;

    @Override
    public void onSearch() {
        YahooTransitSearch params = searcher.newRecord();
        // This call reaches the override below, so the Shinkansen flag is set too; a null result
        // stops the search before any URL is built.
        if (readInputs(params, false) == null) {
            return;
        }

        params.url = params.buildUrl();

        showSearchResult(params);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        searcher = new SearchOptions(findViewById(android.R.id.content), this);
        searcher.bindDetailButton();
    }

    @Override
    public void loadSearch(int rowId) {
        super.loadSearch(rowId);
        SearchRecord item = HistoryStore.getInstance(searcher.activity.getApplicationContext()).getHistory(rowId);
        // engine 1 is a Yahoo search record
        if (item.engineId == 1) {
            // The record is cast only when its engine is 1. Records of other engines are left for
            // the base class alone.
            searcher.copySettings((YahooTransitSearch) item);
        }
    }

    @Override
    public void onSearchParams(SearchRecord item) {
        super.onSearchParams(item);

        CheckBox cbShinkansen = (CheckBox) findViewById(R.id.cbShinkansen);
        // Only a Yahoo record changes the box; for any other record the box keeps its current
        // state.
        if (item instanceof YahooTransitSearch) {
            boolean bChecked = ((YahooTransitSearch) item).useShinkansen;
            if (bChecked) {
                cbShinkansen.setChecked(true);
            } else {
                cbShinkansen.setChecked(false);
            }
        }
    }

    @Override
    public SearchRecord readInputs(SearchRecord item, boolean saveHistory) {
        CheckBox cbShinkansen = (CheckBox) findViewById(R.id.cbShinkansen);
        // The flag is written before super runs, so the record already carries it for whatever the
        // base does next.
        if (item instanceof YahooTransitSearch) {
            ((YahooTransitSearch) item).useShinkansen = cbShinkansen.isChecked();
        }
        return super.readInputs(item, saveHistory);
    }
}
