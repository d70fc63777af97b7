package jp.ne.telriro.ccice.norikae.singlesearch;

import android.os.Bundle;
import android.widget.Toast;

import app.station.HistoryStore;
import route.GooSearchParams;
import transit.options.GooSearcher;

public class GooSearchActivity extends BaseSingleSearchActivity {

    public GooSearcher searcher;

    @Override
    public void onSearch() {
        // Empty via text means no via station. 0 marks "none", so only a failed lookup (-1) counts
        // as unresolved.
        GooSearchParams params = searcher.params;
        if (readInputs(params, false) == null) {
            return;
        }

        params.departureCode = findStationCode(params.onStation);
        params.arrivalCode = findStationCode(params.offStation);
        String viaStr = params.byStation;
        // Only a non-empty via is looked up; an empty one stores 0.
        if (!viaStr.equals("")) {
            params.viaCode = findStationCode(viaStr);
        } else {
            params.viaCode = 0;
        }

        // Any -1 code means a station name did not resolve to one station. The flag is stored on
        // params before buildUrl runs, and the toast tells the user the search runs in
        // confirmation mode.
        boolean isUnresolved = params.departureCode == -1 || params.arrivalCode == -1 || params.viaCode == -1;
        params.hasInvalidStation = isUnresolved;
        params.url = params.buildUrl();

        if (isUnresolved) {
            Toast.makeText(this, "駅候補を一つに絞れませんでした。\n確認モードで検索します", Toast.LENGTH_LONG).show();
        }
        showSearchResult(params);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        searcher = new GooSearcher(this);
        searcher.start();
    }

    @Override
    public void loadSearch(int rowId) {
        super.loadSearch(rowId);
        HistoryStore configLoader = HistoryStore.getInstance(searcher.context.getApplicationContext());
        // engine 0 is a Goo search record
        if (configLoader.getHistory(rowId).engineId == 0) {
            searcher.load((GooSearchParams) configLoader.getHistory(rowId));
        }
    }
}
