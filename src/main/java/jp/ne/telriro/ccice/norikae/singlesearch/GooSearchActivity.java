package jp.ne.telriro.ccice.norikae.singlesearch;

import android.os.Bundle;
import android.widget.Toast;

import d.a.a.a.a.SearchConfigLoader;
import d.a.a.a.a.m.GooSearchParams;
import d.a.a.a.a.n.GooSearcher;

public class GooSearchActivity extends BaseSingleSearchActivity {

    public GooSearcher searcher;

    @Override
    public void search() {
        // Empty via text means no via station. 0 marks "none", so only a failed lookup (-1) counts
        // as unresolved.
        GooSearchParams params = searcher.params;
        if (readInputs(params, false) == null) {
            return;
        }

        params.departureId = findStationId(params.departure);
        params.arrivalId = findStationId(params.arrival);
        String viaStr = params.via;
        // Only a non-empty via is looked up; an empty one stores 0.
        if (!viaStr.equals("")) {
            params.viaId = findStationId(viaStr);
        } else {
            params.viaId = 0;
        }

        // Any -1 id means a station name did not resolve to one station. The flag is stored on
        // params before buildUrl runs, and the toast tells the user the search runs in
        // confirmation mode.
        boolean isUnresolved = params.departureId == -1 || params.arrivalId == -1 || params.viaId == -1;
        params.unresolved = isUnresolved;
        params.url = params.buildUrl();

        if (isUnresolved) {
            Toast.makeText(this, "駅候補を一つに絞れませんでした。\n確認モードで検索します", 6).show();
        }
        openWebView(params);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        searcher = new GooSearcher(this);
        searcher.initialize();
    }

    @Override
    public void loadSearch(int rowId) {
        super.loadSearch(rowId);
        SearchConfigLoader configLoader = SearchConfigLoader.getInstance(searcher.context.getApplicationContext());
        // type 0 is a Goo search record
        if (configLoader.getParams(rowId).type == 0) {
            searcher.load((GooSearchParams) configLoader.getParams(rowId));
        }
    }
}
