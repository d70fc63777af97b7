package jp.ne.telriro.ccice.norikae.singlesearch;

import android.os.Bundle;

import app.station.HistoryStore;
import route.JorudanSearch;
import route.SearchRecord;
import transit.options.ChangeTimeOptions;

public class JorudanSearchActivity extends BaseSingleSearchActivity {

    public ChangeTimeOptions searcher;

    @Override
    public void onSearch() {
        // Unlike the Goo search, no station is looked up and no toast is shown: the Jorudan URL
        // names the stations.
        JorudanSearch params = searcher.newRecord();
        if (readInputs(params, false) == null) {
            return;
        }

        params.url = params.buildUrl();

        showSearchResult(params);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        searcher = new ChangeTimeOptions(findViewById(android.R.id.content), this);
        searcher.bindDetailButton();
    }

    @Override
    public void loadSearch(int rowId) {
        super.loadSearch(rowId);
        SearchRecord item = HistoryStore.getInstance(searcher.activity.getApplicationContext()).getHistory(rowId);
        // engine 2 is a Jorudan search record
        if (item.engineId == 2) {
            searcher.copySettings((JorudanSearch) item);
        }
    }
}
