/*
 * Supplies the tab's layout and wraps its options section in a SearchOptions, which wires the
 * detail button and later builds the search record.
 */
package multi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.multisearch.BaseMultiSearchFragment;
import route.SearchRecord;
import transit.options.SearchOptions;

/** The multiple-route search tab of engine 1 (Yahoo). */
public class YahooMultiSearchFragment extends BaseMultiSearchFragment {
    public SearchOptions searchOptions;

    @Override
    public int getLayoutResId() {
        return R.layout.multi_search_yahoo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first: rootView and activity are read right after it, and rootView is returned
        // instead of this call's result.
        super.onCreateView(inflater, container, savedInstanceState);
        searchOptions = new SearchOptions(rootView, activity);
        searchOptions.bindDetailButton();
        return rootView;
    }

    @Override
    public SearchRecord createQuery() {
        // searchOptions stays null until onCreateView has run, so calling this earlier throws.
        return searchOptions.newRecord();
    }
}
