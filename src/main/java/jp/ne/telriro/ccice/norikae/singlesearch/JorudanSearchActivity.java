package jp.ne.telriro.ccice.norikae.singlesearch;

import android.os.Bundle;

import d.a.a.a.a.SearchConfigLoader;
import d.a.a.a.a.m.JorudanSearchParams;
import d.a.a.a.a.m.SearchParams;
import d.a.a.a.a.n.JorudanSearcher;

public class JorudanSearchActivity extends BaseSingleSearchActivity {

    public JorudanSearcher searcher;

    @Override
    public void search() {
        // Unlike the Goo search, station ids are not stored and no toast is shown; only whether
        // each lookup is negative matters.
        JorudanSearchParams params = searcher.params;
        if (readInputs(params, false) == null) {
            return;
        }

        String viaStr = params.via;

        // && binds tighter than ||, so the via lookup runs only for non-empty via text. An empty
        // via never makes the search unresolved.
        boolean isUnresolved =
                findStationId(params.departure) < 0 || findStationId(params.arrival) < 0
                        || !viaStr.equals("") && findStationId(viaStr) < 0;
        params.unresolved = isUnresolved;
        params.url = params.buildUrl();

        openWebView(params);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        searcher = new JorudanSearcher(this);
        searcher.initialize();
    }

    @Override
    public void loadSearch(int rowId) {
        super.loadSearch(rowId);
        SearchParams item = SearchConfigLoader.getInstance(searcher.context.getApplicationContext()).getParams(rowId);
        // type 2 is a Jorudan search record
        if (item.type == 2) {
            searcher.load((JorudanSearchParams) item);
        }
    }
}
